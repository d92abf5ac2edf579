/*
 * Binds a caller-supplied list of browsed goods to the homegoods_item row layout, with one row per
 * history entry. The constructor keeps the given list by reference, so the caller changes that
 * list and then calls notifyDataSetChanged to redraw. Each row loads its picture through the
 * ImageLoader singleton, fills the name and price fields, and hides the similar-goods button that
 * the layout also holds.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.bean.GoodsHistory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HistoryGoodsAdapter extends BaseAdapter {
    private List<GoodsHistory.BodyEntity.GoodsListEntity> mDatas;
    private Context mContext;
    /**
     * Uses the same placeholder for the loading state and for an empty URL. Memory and disk
     * caching let a revisited row skip the download, and ARGB_8888 uses 4 bytes per pixel.
     */
    DisplayImageOptions options=new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.home_goods_loading_bg)
            .showImageForEmptyUri(R.mipmap.home_goods_loading_bg)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    public HistoryGoodsAdapter(Context context, List<GoodsHistory.BodyEntity.GoodsListEntity> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        // The size comes from the caller's list each time, so a null list throws
        // NullPointerException here.
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and the view lookups happen only for a new row; a recycled row gets its
        // ViewHolder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.homegoods_item, null);

            holder.good_image = (ImageView) convertView.findViewById(R.id.good_image);
            holder.good_title = (TextView) convertView.findViewById(R.id.good_title);
            holder.good_price = (TextView) convertView.findViewById(R.id.good_price);
            holder.btn_simlar= (Button) convertView.findViewById(R.id.btn_simlar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GoodsHistory.BodyEntity.GoodsListEntity bean=mDatas.get(position);
        ImageLoader.getInstance().displayImage(bean.getGoodsPicUrl(), holder.good_image,options);
        holder.good_title.setText(bean.getGoodsName());
        // The price text is the yuan sign, a space and the raw value, unformatted.
        holder.good_price.setText("￥ " + bean.getGoodsPrice());
        // GONE hides the button and collapses its space, so a recycled row never shows it.
        holder.btn_simlar.setVisibility(View.GONE);

        return convertView;
    }

    static class ViewHolder {
        private ImageView good_image;
        private TextView good_title;
        private TextView good_price;
        private Button btn_simlar;
    }
}
