/*
 * Shows a chat history in a list and sorts each message into the current user's or the other
 * party's; that choice picks both the view type and the row layout. getView calls getItemViewType
 * itself, so the layout and the reported type always agree. Because getViewTypeCount reports two
 * types, the list only hands back a recycled row of the same type, so the holder from either
 * layout can be reused as it is. Each bind sets the text and the avatar, and sets the send time
 * when there is one.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.ChatMessage.BodyEntity.CommonMessageListEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 聊天记录：自己发的在右边，对方发的在左边。列表由ChatActivity持有并追加。
 */
public class ChatMessageAdapter extends BaseAdapter {

    /**
     * View type values; they must stay within 0 to getViewTypeCount() minus 1.
     */
    private static final int TYPE_FRIEND = 0;
    private static final int TYPE_MINE = 1;

    private Context mContext;
    private ArrayList<CommonMessageListEntity> messages;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.ic_pople_default)
            .showImageForEmptyUri(R.mipmap.ic_pople_default)
            .showImageOnFail(R.mipmap.ic_pople_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public ChatMessageAdapter(Context context, ArrayList<CommonMessageListEntity> messages) {
        this.mContext = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public CommonMessageListEntity getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        CommonMessageListEntity message = messages.get(position);
        // A message counts as mine when its chat type is 1, or when its sender equals the
        // logged-in user id turned into a string. For example, user id 42 becomes "42" and matches
        // a fromUser of "42".
        boolean mine = message.getChatType() == 1
                || ("" + NordeTroApplication.getInstance().getUserId()).equals(message.getFromUser());
        return mine ? TYPE_MINE : TYPE_FRIEND;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        boolean mine = getItemViewType(position) == TYPE_MINE;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(mine ? R.layout.item_chat_mine : R.layout.item_chat_friend, parent, false);
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommonMessageListEntity message = messages.get(position);
        holder.tv_content.setText(message.getMessageContent());
        // Rows are reused, so visibility is set on both branches. A null time hides the label, but
        // an empty string leaves it visible.
        if (message.getMessageSendTime() == null) {
            holder.tv_time.setVisibility(View.GONE);
        } else {
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText(message.getMessageSendTime());
        }
        // Both row types load the avatar from the sender's picture. The default person image shows
        // while loading, for an empty URL and on failure.
        imageLoader.displayImage(message.getFromUserPic(), holder.iv_pic, options);
        return convertView;
    }

    class ViewHolder {
        ImageView iv_pic;
        TextView tv_content;
        TextView tv_time;
    }
}
