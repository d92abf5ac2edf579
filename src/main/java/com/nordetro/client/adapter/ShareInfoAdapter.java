/*
 * Lists goods that others shared with the user, showing the goods picture, name, price, share text
 * and send time. The message list comes from the constructor and is read by reference. Rows cache
 * their views in a ViewHolder stored on the view tag. Share text is rendered as HTML and the time
 * is converted by TimeUtils.dateToWeek; an empty or null value in either field shows empty text.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.bean.ShareMessage.BodyEntity.ShareMessageListEntity;
import com.nordetro.client.utils.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 分享给我的商品：商品图、名称、价格、分享语和时间
 */
public class ShareInfoAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept by reference and never null-checked, so getCount fails if it is null.
     */
    private ArrayList<ShareMessageListEntity> messages;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One placeholder image is used while loading, for an empty URL and on failure. Caching in
     * memory and on disk reuses pictures as rows scroll.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.goods_detail_recommend_goods_loading_bg)
            .showImageForEmptyUri(R.mipmap.goods_detail_recommend_goods_loading_bg)
            .showImageOnFail(R.mipmap.goods_detail_recommend_goods_loading_bg)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public ShareInfoAdapter(Context context, ArrayList<ShareMessageListEntity> messages) {
        this.mContext = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ShareMessageListEntity getItem(int position) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share_info, parent, false);
            holder.iv_goods_pic = (ImageView) convertView.findViewById(R.id.iv_goods_pic);
            holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShareMessageListEntity message = messages.get(position);
        imageLoader.displayImage(message.getGoodsPicUrl(), holder.iv_goods_pic, options);
        holder.tv_goods_name.setText(message.getGoodsName());
        holder.tv_goods_price.setText("￥" + message.getGoodsPrice());
        // 分享语形如 "快来看看吧！<a>123</a>"
        holder.tv_content.setText(TextUtils.isEmpty(message.getMessageContent()) ? "" : Html.fromHtml(message.getMessageContent()));
        // TimeUtils.dateToWeek is called only for a non-empty time string. An empty or null time
        // shows nothing.
        holder.tv_time.setText(TextUtils.isEmpty(message.getMessageSendTime()) ? "" : TimeUtils.dateToWeek(message.getMessageSendTime()));
        return convertView;
    }

    class ViewHolder {
        ImageView iv_goods_pic;
        TextView tv_goods_name;
        TextView tv_goods_price;
        TextView tv_content;
        TextView tv_time;
    }
}
