/*
 * Binds each comment entry to a recycled comment_item row, copying the commenter's member name,
 * the content and the added time into three text views. The list given to the constructor is
 * stored as the same reference and read on every call, so changes made to it show after
 * notifyDataSetChanged.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.bean.GoodsDetail;

import java.util.List;

/**
 * 商品评价列表适配器：评价人、评价内容和时间，行布局同商品详情的 comment_item
 */
public class CommentListAdapter extends BaseAdapter {
    private Context mContext;
    private List<GoodsDetail.BodyEntity.CommentListEntity> mComments;

    public CommentListAdapter(Context context, List<GoodsDetail.BodyEntity.CommentListEntity> comments) {
        this.mContext = context;
        this.mComments = comments;
    }

    @Override
    public int getCount() {
        return mComments.size();
    }

    @Override
    public Object getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The three view lookups happen only when a row is first inflated; reused rows get their
        // holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.comment_item, null);
            holder = new ViewHolder();
            holder.tvCommentUser = (TextView) convertView.findViewById(R.id.tv_comment_user);
            holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.tvCommentTime = (TextView) convertView.findViewById(R.id.tv_comment_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is overwritten on each bind, so a reused row never keeps text from an
        // earlier comment.
        GoodsDetail.BodyEntity.CommentListEntity comment = mComments.get(position);
        holder.tvCommentUser.setText(comment.getGevalFrommembername());
        holder.tvComment.setText(comment.getGevalContent());
        holder.tvCommentTime.setText(comment.getGevalAddtime());
        return convertView;
    }

    static class ViewHolder {
        private TextView tvCommentUser;
        private TextView tvComment;
        private TextView tvCommentTime;
    }
}
