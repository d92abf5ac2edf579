/*
 * Shows the surprise goods from the home page data in the homegoods_item layout, with one cell per
 * entry showing its picture, name and price. The list passed in is kept by reference and read by
 * position on every bind. Unlike the history and favorites adapters that use the same layout, this
 * one keeps the similar-goods button active. Its click opens SearchResultsActivity with the goods
 * id, an endpoint URL and a command name as String extras.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.activity.SearchResultsActivity;
import com.nordetro.client.bean.HomeInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Home gride
 */
public class HomeGoodsAdapter extends BaseAdapter {
    private Context mContext;
    private List<HomeInfo.BodyEntity.SurpriseListEntity.SurpriseGoodsListEntity> mHomeGoods;

   /**
    * RGB_565 uses 2 bytes per pixel and has no alpha channel, which halves bitmap memory compared
    * with ARGB_8888.
    */
   DisplayImageOptions options=new DisplayImageOptions.Builder()
           .showImageOnLoading(R.mipmap.home_goods_loading_bg)
           .showImageForEmptyUri(R.mipmap.home_goods_loading_bg)
           .cacheInMemory(true)
           .cacheOnDisk(true)
           .bitmapConfig(Bitmap.Config.RGB_565)
           .build();

    public HomeGoodsAdapter(Context context, List<HomeInfo.BodyEntity.SurpriseListEntity.SurpriseGoodsListEntity> homegoods) {
        this.mContext = context;
        this.mHomeGoods = homegoods;
    }

    @Override
    public int getCount() {
        return mHomeGoods.size();
    }

    @Override
    public Object getItem(int position) {
        return mHomeGoods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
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
        // Each field reads mHomeGoods.get(position) anew, and all three reads come from the same
        // entry.
        ImageLoader.getInstance().displayImage(mHomeGoods.get(position).getSurprisePicUrl(),
                holder.good_image,options);

        holder.good_title.setText(mHomeGoods.get(position).getSurpriseName());
        // Unlike the favorites and history rows, no space follows the yuan sign here.
        holder.good_price.setText("￥"+mHomeGoods.get(position).getSurprisePrice());
        //查看同类商品
        holder.btn_simlar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is replaced on every bind, so a recycled cell's button acts on the
                // goods it now shows. Only position is captured; the entry itself is read from
                // mHomeGoods at tap time.
                Intent intent = new Intent(mContext, SearchResultsActivity.class);
                // The id is turned into a String by concatenation; the url and command extras
                // travel alongside it, also as Strings, for SearchResultsActivity to read.
                intent.putExtra("goodsId", mHomeGoods.get(position).getSurpriseId()+"");
                intent.putExtra("url", "http://app.shop.example:9080/shop-web/goodsController/getSameClassGoods.do");
                intent.putExtra("command", "getSameClassGoods");
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        private ImageView good_image;
        private TextView good_title;
        private TextView good_price;
        private Button btn_simlar;
    }
}
