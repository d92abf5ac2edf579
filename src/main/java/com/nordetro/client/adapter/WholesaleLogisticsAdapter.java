/*
 * Reuses the order-list adapter it extends, but with wholesale layouts, and adjusts each row after
 * the parent has built it. The engotiation button is hidden, each goods row opens the wholesale
 * goods detail, and the logistics button loads tracking in the background and shows it in a
 * dialog. Button callbacks that are not overridden here still go through the listener interface,
 * whose engotiation callback defaults to doing nothing.
 */
package com.nordetro.client.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.wholesale.WholesaleGoodsDetailActivity;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.WholesaleLogisticsDetails;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.GetLogisticsDetail;
import com.nordetro.client.netWork.Server;

/**
 * 批发订单列表适配器：同零售的LogisticsAdapter，用批发的布局，没有找人代付按钮。
 * 点商品进入批发商品详情，查看物流弹出物流信息，其余按钮交给OnButtonClickListener。
 */
public class WholesaleLogisticsAdapter extends LogisticsAdapter {

    public WholesaleLogisticsAdapter(Context context) {
        super(context);
        // Replaces the parent's row and goods layout ids with the wholesale ones, right after the
        // parent constructor runs.
        itemLayout = R.layout.wholesale_logistics_item;
        goodsLayout = R.layout.wholesale_order_goods_item;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The parent inflates or reuses the row and fills it, and the ViewHolder is read back from
        // the row's tag so it can be adjusted here.
        convertView = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.engotiation.setVisibility(View.GONE);
        // 点商品区不进订单详情，点每件商品进批发商品详情
        holder.goodsView.setOnClickListener(null);
        holder.goodsView.setClickable(false);
        for (int i = 0; i < holder.goodsView.getChildCount(); i++) {
            // Assumes goodsView has one child per entry of this order's goodsList, in the same
            // order. The id is copied into a final local so that each listener opens its own
            // goods.
            final int goodsId = logistics.get(position).goodsList.get(i).goodsId;
            holder.goodsView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(mContext, WholesaleGoodsDetailActivity.class);
                    intent.putExtra("goodsId", goodsId);
                    mContext.startActivity(intent);
                }
            });
        }
        holder.lookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is looked up by position at click time, not when the row is bound.
                showLogistics(logistics.get(position).orderId);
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
                // Stays -1 if the request throws, and details then stays null, so onPostExecute
                // shows the failure toast.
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
                // A dialog needs both a zero code and parsed details; for example, code 0 with a
                // parse that returns null still shows the toast.
                if (result == 0 && details != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("物流状态：").append(details.orderType).append("\n");
                    sb.append("运单号：").append(details.orderNumber).append("\n");
                    sb.append("承运来源：").append(details.messageFrom);
                    if (details.trackList != null) {
                        // Each track becomes its own block, separated by a blank line, with the
                        // time above the place text, in list order.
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

    /**
     * 批发订单没有找人代付
     */
    public interface OnButtonClickListener extends LogisticsAdapter.OnButtonClickListener {
        /**
         * A default no-op, so wholesale listeners need not implement this callback.
         */
        default void engotiation(String sn) {
        }
    }
}
