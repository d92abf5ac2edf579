/*
 * Shows a seller's orders. Each row has the order number, the buyer, a state label, one text line
 * per goods item, and the total with the shipping fee. Only orders in state 20 show a send button,
 * and its click hands the order id to the listener set through setmListener. setData replaces the
 * list reference and removeAllData swaps in a fresh empty list, and both then refresh the view.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.bean.PartnerOrderListbean;

import java.util.ArrayList;
import java.util.List;

/**
 * 卖家订单列表，待发货的订单可以发货
 */
public class PartnerOrderListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty, so getCount returns 0 before setData is called. setData keeps the caller's
     * list object itself, so later changes to that list show on the next refresh.
     */
    private List<PartnerOrderListbean.PartnerOrder> list = new ArrayList<PartnerOrderListbean.PartnerOrder>();
    /**
     * May stay null. The send button's click checks for null and then does nothing.
     */
    private SendGooodsListener mListener;

    public PartnerOrderListAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<PartnerOrderListbean.PartnerOrder> orderList) {
        list = orderList;
        notifyDataSetChanged();
    }

    public void removeAllData() {
        // Assigns a new list instead of clearing the current one, so a list passed earlier to
        // setData is left untouched.
        list = new ArrayList<PartnerOrderListbean.PartnerOrder>();
        notifyDataSetChanged();
    }

    public void setmListener(SendGooodsListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows skip inflation, but the child views are still looked up with findViewById
        // on every call because no holder is kept.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.partner_order_item, parent, false);
        }
        final PartnerOrderListbean.PartnerOrder order = list.get(position);
        TextView tv_order_sn = (TextView) convertView.findViewById(R.id.tv_order_sn);
        TextView tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
        LinearLayout ll_goods = (LinearLayout) convertView.findViewById(R.id.ll_goods);
        TextView tv_total = (TextView) convertView.findViewById(R.id.tv_total);
        Button bt_send = (Button) convertView.findViewById(R.id.bt_send);
        tv_order_sn.setText("订单号：" + order.orderSn + "  买家：" + order.buyerName);
        tv_order_state.setText(stateText(order.orderState));
        // Clears the goods lines left from the order this recycled row showed before, so they do
        // not pile up. An order with two goods items ends with exactly two TextViews.
        ll_goods.removeAllViews();
        for (PartnerOrderListbean.OrderGoods goods : order.goodsList) {
            TextView tv = new TextView(mContext);
            tv.setText(goods.goodsName + "  ￥" + goods.goodsPrice + "  x" + goods.goodsNumber);
            ll_goods.addView(tv);
        }
        tv_total.setText("合计￥" + order.totalPrice + "（含运费" + order.shippingFee + "）");
        // State 20 is the one stateText labels as awaiting shipment. Every other state hides the
        // button, so a recycled row never keeps a button from an earlier order.
        if (order.orderState == 20) {
            bt_send.setVisibility(View.VISIBLE);
            bt_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The captured final order supplies the id of the order bound in this
                        // call.
                        mListener.sendGoods(order.orderId);
                    }
                }
            });
        } else {
            bt_send.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Maps the numeric order state to its label: 0 is cancelled, 10 awaiting payment, 20 awaiting
     * shipment, 30 awaiting receipt and 40 completed. Any other value gives an empty label.
     */
    private String stateText(int orderState) {
        switch (orderState) {
            case 0:
                return "已取消";
            case 10:
                return "待付款";
            case 20:
                return "待发货";
            case 30:
                return "待收货";
            case 40:
                return "已完成";
            default:
                return "";
        }
    }

    /**
     * Callback for the send button. It receives the id of the clicked order.
     */
    public interface SendGooodsListener {
        void sendGoods(String orderId);
    }
}
