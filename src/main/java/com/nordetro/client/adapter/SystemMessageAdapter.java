/*
 * Lists system messages with a title, content and send time. The message list is handed to the
 * constructor and read by reference, so the caller refreshes the view after changing it. Rows
 * cache their three text views in a ViewHolder stored on the view tag.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.bean.SystemMessage.BodyEntity.SystemMessageListEntity;
import com.nordetro.client.utils.TimeUtils;

import java.util.ArrayList;

/**
 * 系统消息列表：标题、内容和时间
 */
public class SystemMessageAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Must not be null, because getCount calls size on it directly.
     */
    private ArrayList<SystemMessageListEntity> messages;

    public SystemMessageAdapter(Context context, ArrayList<SystemMessageListEntity> messages) {
        this.mContext = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public SystemMessageListEntity getItem(int position) {
        return messages.get(position);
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
            // Inflated against the parent without attaching, so the row keeps the layout params
            // from its XML root.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_systemmessage, parent, false);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SystemMessageListEntity message = messages.get(position);
        holder.tv_title.setText(message.getMessageTitle());
        // Content is set as plain text, so any tags in it show exactly as written.
        holder.tv_content.setText(message.getMessageContent());
        // dateToWeek runs only on non-empty strings. An empty or null time shows blank text.
        holder.tv_time.setText(TextUtils.isEmpty(message.getMessageSendTime()) ? "" : TimeUtils.dateToWeek(message.getMessageSendTime()));
        return convertView;
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_content;
        TextView tv_time;
    }
}
