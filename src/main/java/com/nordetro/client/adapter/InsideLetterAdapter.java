/*
 * Builds the message centre list, one item_insideletter row per entry, and makes each row open a
 * screen chosen by the entry's message type. In getView the type string decides two things: a
 * fallback title when the entry has no name, and, on click, whether SystemMessageActivity,
 * ShareListActivity or ChatActivity starts. The content is rendered from HTML, the time goes
 * through TimeUtils.dateToWeek, and the unread badge appears only for a non-empty value other than
 * "0". Each bind sets a new click listener on the row, so a recycled row opens the letter it now
 * shows.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.activity.ChatActivity;
import com.nordetro.client.activity.ShareListActivity;
import com.nordetro.client.activity.SystemMessageActivity;
import com.nordetro.client.bean.InsideLetter.BodyEntity.NotifyCenterListEntity;
import com.nordetro.client.utils.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 消息中心：系统消息、分享消息和每个聊天对象各一行，点击按类型打开对应页面
 */
public class InsideLetterAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<NotifyCenterListEntity> letters;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.ic_pople_default)
            .showImageForEmptyUri(R.mipmap.ic_pople_default)
            .showImageOnFail(R.mipmap.ic_pople_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public InsideLetterAdapter(Context context, ArrayList<NotifyCenterListEntity> letters) {
        this.mContext = context;
        this.letters = letters;
    }

    @Override
    public int getCount() {
        return letters.size();
    }

    @Override
    public NotifyCenterListEntity getItem(int position) {
        return letters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_insideletter, parent, false);
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final NotifyCenterListEntity letter = letters.get(position);
        String name = letter.getMessageName();
        // Only an empty name falls back. Type "1" gets the system title, "3" the share title, and
        // any other type, null included, the customer service title.
        if (TextUtils.isEmpty(name)) {
            if ("1".equals(letter.getMessageType())) {
                name = "系统消息";
            } else if ("3".equals(letter.getMessageType())) {
                name = "分享消息";
            } else {
                name = "客服";
            }
        }
        holder.tv_name.setText(name);
        // Empty content or time becomes an empty string, so the formatters are never called with
        // missing input and a recycled row still loses its old text.
        holder.tv_content.setText(TextUtils.isEmpty(letter.getMessageContent()) ? "" : Html.fromHtml(letter.getMessageContent()));
        holder.tv_time.setText(TextUtils.isEmpty(letter.getMessageTime()) ? "" : TimeUtils.dateToWeek(letter.getMessageTime()));
        imageLoader.displayImage(letter.getMessagePic(), holder.iv_pic, options);
        // 未读条数，为0时不显示
        String num = letter.getMessageNum();
        // For example, "5" shows the badge with 5, while null, "" or "0" hide it. Visibility is
        // set on both branches because rows are reused.
        if (TextUtils.isEmpty(num) || "0".equals(num)) {
            holder.tv_num.setVisibility(View.GONE);
        } else {
            holder.tv_num.setVisibility(View.VISIBLE);
            holder.tv_num.setText(num);
        }
        // The click handler can only capture an effectively final variable, and name is reassigned
        // above, so this final copy of the resolved name is needed.
        final String title = name;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // These are the same type checks as the title fallback, so a type "1" row opens
                // system messages whether or not it had a name.
                if ("1".equals(letter.getMessageType())) {
                    intent = new Intent(mContext, SystemMessageActivity.class);
                } else if ("3".equals(letter.getMessageType())) {
                    intent = new Intent(mContext, ShareListActivity.class);
                } else {
                    intent = new Intent(mContext, ChatActivity.class);
                    // Only the chat branch carries extras: the friend id and the title shown in
                    // this row, which may be the fallback.
                    intent.putExtra("friendId", letter.getFriendId());
                    intent.putExtra("name", title);
                }
                // Started from the adapter's Context without a new-task flag, so that Context
                // needs to be an Activity.
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv_pic;
        TextView tv_name;
        TextView tv_content;
        TextView tv_time;
        TextView tv_num;
    }
}
