/*
 * Lists the stores the user has saved as favourites, each row with the logo, store name and a
 * count line built from getStoreNewGoodsNum. The list comes from the constructor and is used by
 * reference. Rows cache their views in a static ViewHolder on the tag, and logos load through the
 * global ImageLoader.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.bean.Favorite;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 收藏的店铺列表：店铺图标、名称和上新数量
 */
public class StoresFavoritesAdapter extends BaseAdapter {

    /**
     * Must not be null, because getCount and getView read it without a check.
     */
    private List<Favorite.BodyEntity.EnshrineStoreListEntity> mDatas;
    private Context mContext;
    /**
     * ARGB_8888 keeps full colour and alpha at four bytes per pixel. Memory and disk caching reuse
     * logos when rows scroll back into view.
     */
    DisplayImageOptions options=new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.home_goods_loading_bg)
            .showImageForEmptyUri(R.mipmap.home_goods_loading_bg)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    public StoresFavoritesAdapter(Context context, List<Favorite.BodyEntity.EnshrineStoreListEntity> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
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
        // A new view inflates the row and fills a holder, while a recycled view reuses the holder
        // from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.favorites_store_item, null);
            holder.store_logo = (ImageView) convertView.findViewById(R.id.iv_store_logo);
            holder.store_name = (TextView) convertView.findViewById(R.id.tv_store_name);
            holder.store_new_goods = (TextView) convertView.findViewById(R.id.tv_store_new_goods);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Favorite.BodyEntity.EnshrineStoreListEntity bean = mDatas.get(position);
        ImageLoader.getInstance().displayImage(bean.getStoreLogoUrl(), holder.store_logo, options);
        holder.store_name.setText(bean.getStoreName());
        // For example, a count of 5 gives "在售商品 5 件".
        holder.store_new_goods.setText("在售商品 " + bean.getStoreNewGoodsNum() + " 件");

        return convertView;
    }

    static class ViewHolder {
        private ImageView store_logo;
        private TextView store_name;
        private TextView store_new_goods;
    }
}
