package com.nordetro.client.adapter;

import android.content.Context;
import android.app.AlertDialog;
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
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.wholesale.WholesaleGoodsDetailActivity;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.Logistics;
import com.nordetro.client.bean.Order;
import com.nordetro.client.bean.WholesaleLogisticsDetails;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.GetLogisticsDetail;
import com.nordetro.client.netWork.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 批发订单列表适配器：每行显示订单的商品、合计、状态和该状态可用的按钮。
 * 点商品进入批发商品详情，查看物流弹出物流信息，其余按钮交给OnButtonClickListener。
 */
public class WholesaleLogisticsAdapter extends BaseAdapter {

    List<Order> logistics = new ArrayList<Order>();
    Context mContext;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    /**
     * ImageLoader is a process-wide singleton and has to be initialised before displayImage is
     * called in getView. The disk cache limit is 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    public WholesaleLogisticsAdapter(Context context) {
        this.mContext = context;

        // if you custom ImageLoader. you should do as this
        final ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context)
                .diskCacheSize(50 * 1024 * 1024).build();
        imageLoader.init(imageLoaderConfiguration);
        // resetViewBeforeLoading shows the placeholder on a recycled ImageView until the new
        // picture arrives, so a row does not briefly show another order's goods. RGB_565 uses 2
        // bytes per pixel instead of 4.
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
     * The list is kept by reference, not copied. It must not be null, since getCount calls size().
     * Rows change only after notifyDataSetChanged.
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wholesale_logistics_item,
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
            holder.goodsSize = (TextView) convertView.findViewById(R.id.goods_size);
            holder.freight = (TextView) convertView.findViewById(R.id.freight);
            holder.order_state = (TextView) convertView.findViewById(R.id.order_state);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every handled state sets all seven buttons, because the row may be recycled from an
        // order in another state. Any other state value leaves the label empty and changes no
        // button here.
        String orderState = "";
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
                break;
            // In state 10, pay and cancel appear only when ifPayment and ifBuyerCancel are exactly
            // 1.
            case 10:
                orderState = "待付款";
                holder.appraise_button.setVisibility(View.GONE);
                holder.delete_order.setVisibility(View.GONE);
                holder.notify_send.setVisibility(View.GONE);
                holder.lookButton.setVisibility(View.GONE);
                holder.sign.setVisibility(View.GONE);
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
                break;
            // In state 30, look needs ifDeliver == 1 and sign needs ifReceive == 1.
            case 30:
                orderState = "待收货";
                holder.appraise_button.setVisibility(View.GONE);
                holder.delete_order.setVisibility(View.GONE);
                holder.notify_send.setVisibility(View.GONE);
                holder.goto_pay.setVisibility(View.GONE);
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
                break;
            // The appraise button is made visible here and then overridden below, so only
            // ifEvaluation == 1 shows it.
            case 40:
                orderState = "已完成";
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
                break;
            default:
                break;
        }

        // A recycled row still holds the goods views of the order it showed before. Without
        // clearing, goods would pile up across binds.
        holder.goodsView.removeAllViews();
        // One view is inflated per goods entry on every bind. An empty goodsList leaves the area
        // blank. A click on a goods opens its wholesale detail.
        for (final Logistics goods : logistics.get(position).goodsList) {
            final View tv = LayoutInflater.from(mContext).inflate(R.layout.wholesale_order_goods_item, null);
            ImageView goodsPic = (ImageView) tv.findViewById(R.id.goods_pic);
            imageLoader.displayImage(goods.goodsPicUrl, goodsPic, options);

            TextView goodsName = (TextView) tv.findViewById(R.id.goods_name);
            goodsName.setText(goods.goodsName);

            TextView goodsPrice = (TextView) tv.findViewById(R.id.goods_price);
            goodsPrice.setText("￥" + goods.goodsPrice);

            TextView goodsMarket = (TextView) tv.findViewById(R.id.goods_mark);
            goodsMarket.setText(goods.standard);

            TextView goodsCount = (TextView) tv.findViewById(R.id.goods_count);
            goodsCount.setText("x" + goods.goodsNumber);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(mContext, WholesaleGoodsDetailActivity.class);
                    intent.putExtra("goodsId", goods.goodsId);
                    mContext.startActivity(intent);
                }
            });
            holder.goodsView.addView(tv);
        }

        holder.shopeName.setText(logistics.get(position).storeName);
        holder.totalPrice.setText("合计￥" + logistics.get(position).totalPrice);
        // This counts goods entries, not quantities. Entries with goodsNumber 3 and 1 show 2.
        holder.goodsSize.setText("共" + logistics.get(position).goodsList.size() + "件商品，");
        holder.freight.setText("（含运费" + logistics.get(position).shippingFee + "）");
        holder.order_state.setText(orderState);
        holder.lookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLogistics(logistics.get(position).orderId);
            }
        });

        holder.delete_order.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // setListener must be called before any button can be clicked, since every handler
                // calls it without a check.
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

                // totalPrice and orderId become strings by concatenation with "", so order 105 is
                // passed as "105".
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
        return convertView;
    }

    /**
     * 查询物流并弹框显示
     */
    private void showLogistics(final int orderId) {
        new Server(mContext, "努力加载中……") {
            WholesaleLogisticsDetails details;

            @Override
            protected Integer doInBackground(String... params) {
                int respCode = -1;
                GetLogisticsDetail getLogisticsDetail = new GetLogisticsDetail();
                try {
                    CuncResponse respData = getLogisticsDetail.request(orderId,
                            NordeTroApplication.getInstance().getUserId());
                    respCode = respData.RespCode;
                    if (respCode == 0) {
                        details = getLogisticsDetail.getLogistics(respData.RespBody);
                    }
                } catch (Exception e) {
                }
                return respCode;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == 0 && details != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("物流状态：").append(details.orderType).append("\n");
                    sb.append("运单号：").append(details.orderNumber).append("\n");
                    sb.append("承运来源：").append(details.messageFrom);
                    if (details.trackList != null) {
                        for (WholesaleLogisticsDetails.Track track : details.trackList) {
                            sb.append("\n\n").append(track.trackTime).append("\n").append(track.trackAddressAndLinkman);
                        }
                    }
                    new AlertDialog.Builder(mContext).setTitle("物流信息").setMessage(sb.toString())
                            .setPositiveButton("确定", null).show();
                } else {
                    Toast.makeText(mContext, "获取物流信息失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute("");
    }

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
    }

    /**
     * Row action callbacks. The host performs the actual work.
     */
    public interface OnButtonClickListener {
        void delete(int orderId);

        void appraise(Order order);

        void goToPay(String paySn, String totalPrice, String orderId, int useBalance);

        void notifySend(int orderId);

        void sign(int orderId);

        void cancel(int orderId);
    }

    private OnButtonClickListener buttonClickListener;

    public void setListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }


}
