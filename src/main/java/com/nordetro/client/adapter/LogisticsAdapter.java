/*
 * Shows each order as a list row with its store name, total, freight, item count, a state label
 * and one set of action buttons per state, plus one nested line per goods entry. The order state
 * picks which of the eight buttons are visible. Two kinds of tap start screens directly: the goods
 * area opens order details and the look button opens logistics details. Every other button passes
 * the order's data to the OnButtonClickListener given through setListener, so that listener must
 * be set before any such button is tapped. Goods pictures load through the shared ImageLoader
 * singleton, which the constructor configures.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.activity.LogisticsDetailsActivity;
import com.nordetro.client.activity.OrderDetailsActivity;
import com.nordetro.client.bean.Logistics;
import com.nordetro.client.bean.Order;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class LogisticsAdapter extends BaseAdapter {

    /**
     * The list on screen. Click handlers read it by position when the tap happens, so after
     * setData they index the new list.
     */
    List<Order> logistics = new ArrayList<Order>();
    Context mContext;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * itemLayout is one order row; goodsLayout is one goods line that is nested into the row's
     * goods_items container.
     */
    int itemLayout = R.layout.activity_logistics_item, goodsLayout = R.layout.order_goods_items;

    public LogisticsAdapter(Context context) {
        this.mContext = context;

        // if you custom ImageLoader. you should do as this
        final ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context)
                .diskCacheSize(50 * 1024 * 1024).build();
        // Configures the process-wide ImageLoader singleton with a disk cache of 50 * 1024 * 1024
        // = 52,428,800 bytes. OrderAppraiseListAdapter configures the same singleton in its own
        // constructor.
        imageLoader.init(imageLoaderConfiguration);
        // One placeholder serves for loading, empty URL and failure. RGB_565 and IN_SAMPLE_INT cut
        // the memory each bitmap needs. resetViewBeforeLoading clears a recycled ImageView so the
        // previous order's picture does not flash before the new one arrives.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.goods_detail_recommend_goods_loading_bg)
                .showImageOnFail(R.mipmap.goods_detail_recommend_goods_loading_bg)
                .showImageOnLoading(R.mipmap.goods_detail_recommend_goods_loading_bg)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    /**
     * Only swaps the reference. The caller must still call notifyDataSetChanged before the list
     * redraws.
     */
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
        // The id is just the position, so it does not stay tied to one order when the data
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is created and tagged only for a new row. A recycled row reuses its holder, so
        // every view in it must be rebound below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(itemLayout,
                    null);
            convertView.setTag(holder);

            holder.lookButton = (Button) convertView.findViewById(R.id.look_info);
            holder.goodsView = (LinearLayout) convertView.findViewById(R.id.goods_items);
            holder.shopeName = (TextView) convertView.findViewById(R.id.shope_name);
            holder.totalPrice = (TextView) convertView.findViewById(R.id.total_price);
            holder.appraise_button = (Button) convertView.findViewById(R.id.appraise_button);
            holder.delete_order = (Button) convertView.findViewById(R.id.delete_order);
            holder.notify_send = (Button) convertView.findViewById(R.id.notify_send);
            holder.sign = (Button) convertView.findViewById(R.id.sign);
            holder.cancel = (Button) convertView.findViewById(R.id.cancel);
            holder.goto_pay = (Button) convertView.findViewById(R.id.goto_pay);
            holder.engotiation = (Button) convertView.findViewById(R.id.engotiation);
            holder.goodsSize = (TextView) convertView.findViewById(R.id.goods_size);
            holder.freight = (TextView) convertView.findViewById(R.id.freight);
            holder.order_state = (TextView) convertView.findViewById(R.id.order_state);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Stays empty when orderState is none of the five listed values.
        String orderState = "";
        // Each of the five listed states sets all eight buttons, since a recycled row still
        // carries the visibility of the order it showed last. Any other value changes no button.
        switch (logistics.get(position).orderState){
            case 0:
                orderState = "已取消";
                holder.appraise_button.setVisibility(View.GONE);
                holder.delete_order.setVisibility(View.VISIBLE);
                holder.notify_send.setVisibility(View.GONE);
                holder.goto_pay.setVisibility(View.GONE);
                holder.lookButton.setVisibility(View.GONE);
                holder.sign.setVisibility(View.GONE);
                holder.cancel.setVisibility(View.GONE);
                holder.engotiation.setVisibility(View.GONE);
                break;
            case 10:
                orderState = "待付款";
                holder.appraise_button.setVisibility(View.GONE);
                holder.delete_order.setVisibility(View.GONE);
                holder.notify_send.setVisibility(View.GONE);
                holder.lookButton.setVisibility(View.GONE);
                holder.sign.setVisibility(View.GONE);
                // In state 10 the pay and cancel buttons follow the order's own flags, and only a
                // value of 1 shows them. For example, ifPayment 1 with ifBuyerCancel 0 shows pay
                // and hides cancel. The engotiation button is always shown in this state.
                if (logistics.get(position).ifPayment == 1) {
                    holder.goto_pay.setVisibility(View.VISIBLE);
                } else {
                    holder.goto_pay.setVisibility(View.GONE);
                }
                if (logistics.get(position).ifBuyerCancel == 1) {
                    holder.cancel.setVisibility(View.VISIBLE);
                } else {
                    holder.cancel.setVisibility(View.GONE);
                }
                holder.engotiation.setVisibility(View.VISIBLE);
                break;
            case 20:
                orderState = "待发货";
                holder.appraise_button.setVisibility(View.GONE);
                holder.delete_order.setVisibility(View.GONE);
                holder.notify_send.setVisibility(View.VISIBLE);
                holder.goto_pay.setVisibility(View.GONE);
                holder.lookButton.setVisibility(View.GONE);
                holder.sign.setVisibility(View.GONE);
                holder.cancel.setVisibility(View.GONE);
                holder.engotiation.setVisibility(View.GONE);
                break;
            case 30:
                orderState = "待收货";
                holder.appraise_button.setVisibility(View.GONE);
                holder.delete_order.setVisibility(View.GONE);
                holder.notify_send.setVisibility(View.GONE);
                holder.goto_pay.setVisibility(View.GONE);
                // In state 30 the look button needs ifDeliver == 1 and the sign button needs
                // ifReceive == 1. Any other flag value hides them.
                if (logistics.get(position).ifDeliver == 1) {
                    holder.lookButton.setVisibility(View.VISIBLE);
                } else {
                    holder.lookButton.setVisibility(View.GONE);
                }
                if (logistics.get(position).ifReceive == 1) {
                    holder.sign.setVisibility(View.VISIBLE);
                } else {
                    holder.sign.setVisibility(View.GONE);
                }
                holder.cancel.setVisibility(View.GONE);
                holder.engotiation.setVisibility(View.GONE);
                break;
            case 40:
                orderState = "已完成";
                // The appraise button is made visible here, but the ifEvaluation check below
                // decides its final state. With ifEvaluation 0 it ends GONE.
                holder.appraise_button.setVisibility(View.VISIBLE);
                holder.delete_order.setVisibility(View.VISIBLE);
                holder.notify_send.setVisibility(View.GONE);
                holder.goto_pay.setVisibility(View.GONE);
                holder.sign.setVisibility(View.GONE);
                holder.cancel.setVisibility(View.GONE);
                if (logistics.get(position).ifDeliver == 1) {
                    holder.lookButton.setVisibility(View.VISIBLE);
                } else {
                    holder.lookButton.setVisibility(View.GONE);
                }
                if (logistics.get(position).ifEvaluation == 1) {
                    holder.appraise_button.setVisibility(View.VISIBLE);
                } else {
                    holder.appraise_button.setVisibility(View.GONE);
                }
                holder.engotiation.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // A recycled row still holds the goods lines of its previous order. Without clearing, the
        // old lines would stay and the new ones would pile up after them.
        holder.goodsView.removeAllViews();
        // A fresh goods line is inflated for every goods entry on every bind. These inner views
        // are never recycled.
        for (Logistics goods : logistics.get(position).goodsList) {
            final View goodsItem = LayoutInflater.from(mContext).inflate(goodsLayout, null);
            ImageView goodsPic = (ImageView) goodsItem.findViewById(R.id.goods_pic);
            imageLoader.displayImage(goods.goodsPicUrl, goodsPic, options);

            TextView goodsName = (TextView) goodsItem.findViewById(R.id.goods_name);
            goodsName.setText(goods.goodsName);

            TextView goodsPrice = (TextView) goodsItem.findViewById(R.id.goods_price);
            goodsPrice.setText("￥" + goods.goodsPrice);

            TextView goodsMarket = (TextView) goodsItem.findViewById(R.id.goods_mark);
            goodsMarket.setText(goods.standard);

            TextView goodsCount = (TextView) goodsItem.findViewById(R.id.goods_count);
            // For example, goodsNumber 2 shows as "x2". The price is the currency sign joined to
            // goodsPrice as it is.
            goodsCount.setText("x" + goods.goodsNumber);

            holder.goodsView.addView(goodsItem);
        }

        // Opens order details with the extras "orderid" and "orderState". Like every listener
        // here, it is replaced on each bind, so it uses the position the row shows now.
        holder.goodsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, OrderDetailsActivity.class);
                intent.putExtra("orderid", logistics.get(position).orderId);
                intent.putExtra("orderState", logistics.get(position).orderState);
                mContext.startActivity(intent);
            }
        });

        holder.shopeName.setText(logistics.get(position).storeName);
        holder.totalPrice.setText("合计￥" + logistics.get(position).totalPrice);
        // Counts goods entries, not units. Two entries with goodsNumber 3 and 1 give 2.
        holder.goodsSize.setText("共" + logistics.get(position).goodsList.size() + "件商品，");
        holder.freight.setText("（含运费" + logistics.get(position).shippingFee + "）");
        holder.order_state.setText(orderState);
        // Sends the order id under the extra key "oiderId", so the details screen must read
        // exactly that key.
        holder.lookButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LogisticsDetailsActivity.class);
                intent.putExtra("oiderId", logistics.get(position).orderId);
                mContext.startActivity(intent);
            }
        });

        // buttonClickListener is read at tap time with no null check.
        holder.delete_order.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                buttonClickListener.delete(logistics.get(position).orderId);

            }
        });

        holder.appraise_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                buttonClickListener.appraise(logistics.get(position));
            }
        });

        holder.goto_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // totalPrice and orderId reach goToPay as strings built with + "". paySn and
                // useBalance are passed as they are.
                buttonClickListener.goToPay(logistics.get(position).paySn, logistics
                        .get(position).totalPrice + "", logistics.get(position).orderId + "",
                        logistics.get(position).useBalance);
            }
        });
        holder.notify_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                buttonClickListener.notifySend(logistics.get(position).orderId);
            }
        });
        holder.sign.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                buttonClickListener.sign(logistics.get(position).orderId);
            }
        });
        holder.cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                buttonClickListener.cancel(logistics.get(position).orderId);
            }
        });
        holder.engotiation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the order's paySn, not its orderId.
                buttonClickListener.engotiation(logistics.get(position).paySn);
            }
        });
        return convertView;
    }

    /**
     * Caches the lookups for one order row so that a recycled row skips findViewById.
     */
    class ViewHolder {

        TextView order_state;
        Button lookButton;
        LinearLayout goodsView;
        TextView shopeName;
        TextView goodsSize;
        TextView freight;
        TextView totalPrice;
        Button appraise_button;
        Button delete_order;
        Button notify_send;
        Button sign;
        Button cancel;
        Button goto_pay;
        Button engotiation;
    }

    /**
     * Receives the row actions. The adapter only hands over the order's fields and performs none
     * of the actions itself.
     */
    public interface OnButtonClickListener {
        void delete(int orderId);

        void appraise(Order order);

        void goToPay(String paySn, String totalPrice, String orderId, int useBalance);

        void notifySend(int orderId);

        void sign(int orderId);

        void cancel(int orderId);

        void engotiation(String sn);
    }

    /**
     * Null until setListener is called.
     */
    private OnButtonClickListener buttonClickListener;

    public void setListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }


}
