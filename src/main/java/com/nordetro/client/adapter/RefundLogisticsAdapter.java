/*
 * Lists returned-goods orders. Each row shows the store name, a refund state, one inflated sub-row
 * per goods item (picture, name, price, spec and count), then the item count, shipping fee and
 * total. The constructor initialises the global ImageLoader with a default configuration if it has
 * not been initialised yet, so images can load even when this adapter uses the loader first.
 * setData only replaces the list reference and does not refresh the view.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.bean.Logistics;
import com.nordetro.client.bean.Order;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 退货订单：店铺、商品、合计和退款状态，只展示
 */
public class RefundLogisticsAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount is 0 before setData is called.
     */
    List<Order> logistics = new ArrayList<Order>();
    Context mContext;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public RefundLogisticsAdapter(Context context) {
        this.mContext = context;
        // Checks isInited first because the loader is a process-wide singleton. Initialising only
        // when needed leaves any existing configuration in place.
        if (!imageLoader.isInited()) {
            imageLoader.init(new ImageLoaderConfiguration.Builder(context).build());
        }
        // Options are built per adapter with in-memory caching only. One loading image covers
        // loading, an empty URL and failure.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.goods_detail_recommend_goods_loading_bg)
                .showImageOnFail(R.mipmap.goods_detail_recommend_goods_loading_bg)
                .showImageOnLoading(R.mipmap.goods_detail_recommend_goods_loading_bg)
                .cacheInMemory(true)
                .build();
    }

    public void setData(List<Order> logistics) {
        this.logistics = logistics;
    }

    @Override
    public int getCount() {
        return logistics.size();
    }

    @Override
    public Object getItem(int position) {
        return logistics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.refund_logistics_item, parent, false);
        }
        Order order = logistics.get(position);
        TextView shopeName = (TextView) convertView.findViewById(R.id.shope_name);
        TextView orderState = (TextView) convertView.findViewById(R.id.order_state);
        LinearLayout goodsView = (LinearLayout) convertView.findViewById(R.id.goods_items);
        TextView goodsSize = (TextView) convertView.findViewById(R.id.goods_size);
        TextView freight = (TextView) convertView.findViewById(R.id.freight);
        TextView totalPrice = (TextView) convertView.findViewById(R.id.total_price);
        shopeName.setText(order.storeName);
        // An ifRefundCance of 0 shows the label for a completed refund. Any other value shows
        // refund in progress.
        orderState.setText(order.ifRefundCance == 0 ? "退款完成" : "退款中");
        // Removes the sub-rows left from the order this recycled row last showed, before adding
        // this order's goods.
        goodsView.removeAllViews();
        for (Logistics goods : order.goodsList) {
            // Inflated with goodsView as parent but not attached, so the sub-row gets its layout
            // params and addView below attaches it exactly once.
            View goodsItem = LayoutInflater.from(mContext).inflate(R.layout.refund_goods_item, goodsView, false);
            imageLoader.displayImage(goods.goodsPicUrl, (ImageView) goodsItem.findViewById(R.id.goods_pic), options);
            ((TextView) goodsItem.findViewById(R.id.goods_name)).setText(goods.goodsName);
            ((TextView) goodsItem.findViewById(R.id.goods_price)).setText("￥" + goods.goodsPrice);
            ((TextView) goodsItem.findViewById(R.id.goods_mark)).setText(goods.standard);
            ((TextView) goodsItem.findViewById(R.id.goods_count)).setText("x" + goods.goodsNumber);
            goodsView.addView(goodsItem);
        }
        // Counts goods entries, not units. Two entries with quantities 3 and 1 show 2.
        goodsSize.setText("共" + order.goodsList.size() + "件商品，");
        freight.setText("（含运费" + order.shippingFee + "）");
        totalPrice.setText("合计￥" + order.totalPrice);
        return convertView;
    }
}
