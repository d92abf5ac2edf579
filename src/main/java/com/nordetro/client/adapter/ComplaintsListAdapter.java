/*
 * Lists the user's complaints, one item_complaints_list row per entry, filled straight from the
 * entry's public fields: goods picture and name, complaint content, time and state. Rows are
 * recycled through a ViewHolder stored in the tag. All five views are rewritten on each bind, so
 * nothing from a previously shown complaint survives reuse. The state is shown as the text the
 * entry carries, with no mapping in between.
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
import com.nordetro.client.bean.ComplainsListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的投诉：商品、投诉内容、时间和处理状态
 */
public class ComplaintsListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ComplainsListBean.Body.ComplainList> complainList;
    /**
     * One shared loader instance. The options show the same goods loading background while
     * loading, for an empty URL and on failure, and cache both in memory and on disk.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.goods_detail_recommend_goods_loading_bg)
            .showImageForEmptyUri(R.mipmap.goods_detail_recommend_goods_loading_bg)
            .showImageOnFail(R.mipmap.goods_detail_recommend_goods_loading_bg)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public ComplaintsListAdapter(Context context, List<ComplainsListBean.Body.ComplainList> complainList) {
        this.mContext = context;
        this.complainList = complainList;
    }

    @Override
    public int getCount() {
        return complainList.size();
    }

    @Override
    public ComplainsListBean.Body.ComplainList getItem(int position) {
        return complainList.get(position);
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
            // Inflating against the parent with attachToRoot false applies the row's XML layout
            // parameters without adding the row to the list here.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_complaints_list, parent, false);
            holder.iv_goods_pic = (ImageView) convertView.findViewById(R.id.iv_goods_pic);
            holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ComplainsListBean.Body.ComplainList complain = complainList.get(position);
        // Issued on every bind, so a reused row is pointed at this complaint's picture rather than
        // the last one it showed.
        imageLoader.displayImage(complain.goodsPicUrl, holder.iv_goods_pic, options);
        holder.tv_goods_name.setText(complain.goodsName);
        holder.tv_content.setText(complain.content);
        holder.tv_time.setText(complain.complainTime);
        holder.tv_state.setText(complain.complainState);
        return convertView;
    }

    class ViewHolder {
        ImageView iv_goods_pic;
        TextView tv_goods_name;
        TextView tv_content;
        TextView tv_time;
        TextView tv_state;
    }
}
