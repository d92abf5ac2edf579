/*
 * Lists the partner's orders filtered by status, with a row of check boxes acting as tabs: exactly
 * one box is checked and locked at a time. The status code lives in the static tag, set from the
 * "tag" intent extra in initView (2 when absent) and changed by clicks. onStart and every click
 * fetch the list for the current user and tag through GetPartnerOrderList. Adapter rows call back
 * sendGoods, which opens Shippingone for the chosen order.
 */
package com.nordetro.client.activity.wholesale;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.adapter.PartnerOrderListAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.PartnerOrderListbean;
import com.nordetro.client.netWork.GetPartnerOrderList;
import com.nordetro.client.netWork.Server;

import java.io.IOException;

/**
 * 根据不同的状态 显示不同的列表
 */
public class PartnerOrderManagerActivity extends BaseActivity implements PartnerOrderListAdapter.SendGooodsListener {
    private Context mContext;
    private ListView lv_goods_list;
    private TextView tv_none;
    /**
     * The box for the active filter; it is kept checked and unclickable so tapping it cannot
     * uncheck it.
     */
    private CheckBox selectedBox;
    private PartnerOrderListAdapter adapter;
    /**
     * Written by the background step of getData and read in its onPostExecute.
     */
    private PartnerOrderListbean response;

    // 0 全部
    //2待发货
    //3 待确认收货
    // 4 完成
    // 5 交易取消
    private static int tag;
    public static final int ALL = 0;
    public static final int DELAY_SEND = 2;
    public static final int DELAY_RECEIVE = 3;
    public static final int COMPLETED = 4;
    public static final int CANCELED = 5;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_partner_order_manager);
        mContext = this;
        lv_goods_list = (ListView) findViewById(R.id.lv_goods_list);
        tv_none = (TextView) findViewById(R.id.tv_none);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        CheckBox cb_all = (CheckBox) findViewById(R.id.cb_all);
        cb_all.setOnClickListener(this);

        CheckBox cb_delay_send = (CheckBox) findViewById(R.id.cb_delay_send);
        CheckBox cb_delay_receive = (CheckBox) findViewById(R.id.cb_delay_receive);
        CheckBox cb_canceled = (CheckBox) findViewById(R.id.cb_canceled);
        CheckBox cb_completed = (CheckBox) findViewById(R.id.cb_completed);
        cb_delay_send.setOnClickListener(this);
        cb_delay_receive.setOnClickListener(this);
        cb_canceled.setOnClickListener(this);
        cb_completed.setOnClickListener(this);

        adapter = new PartnerOrderListAdapter(this);
        lv_goods_list.setAdapter(adapter);

        // Default selection, used when no extra is given or the extra matches no case.
        selectedBox = cb_delay_send;

        // -1 marks a missing extra.
        tag = getIntent().getIntExtra("tag", -1);
        if (tag != -1) {// 如果 有参数传进来
            // Unchecks the default box before another is picked; if the default stays selected, it
            // is checked again below.
            selectedBox.setChecked(false);
            // Each status moves the selection to its box. Any other value keeps the pending-shipment
            // box selected while tag keeps the passed value.
            switch (tag) {
                case ALL:// 如果是 0全部
                    selectedBox = cb_all;
                    break;
                case DELAY_SEND:// 如果是 2待发货
                    selectedBox = cb_delay_send;
                    break;
                case DELAY_RECEIVE:// 如果是 3 待确认收货
                    selectedBox = cb_delay_receive;
                    break;
                case COMPLETED:// 如果是 4完成
                    selectedBox = cb_completed;
                    break;
                case CANCELED:// 如果是 5交易取消
                    selectedBox = cb_canceled;
                    break;
                default:
                    break;
            }
        } else {// 如果是没有参数传进来 默认是 待发货
            tag = DELAY_SEND;
        }
        // Locks whichever box ended up selected, matching what setCheckBoxState does on later
        // clicks.
        selectedBox.setChecked(true);
        selectedBox.setClickable(false);
    }

    @Override
    protected void initData() {
    }

    /**
     * Loading here instead of in initData reloads the list whenever the screen comes back to the
     * front, for example after returning from Shippingone.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //按当前状态请求列表
        getData(tag);
    }

    @Override
    protected void setListenr() {

    }

    @Override
    protected void processClick(View view) {
        if (view instanceof CheckBox) {
            // A tap on the already selected box does nothing, adding to its setClickable(false).
            if (selectedBox == view) {
                return;
            }
        }
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.cb_all:
                setCheckBoxState((CheckBox) view);
                tag = ALL;
                break;
            case R.id.cb_delay_send:
                setCheckBoxState((CheckBox) view);
                tag = DELAY_SEND;
                break;
            case R.id.cb_delay_receive:
                setCheckBoxState((CheckBox) view);
                tag = DELAY_RECEIVE;
                break;
            case R.id.cb_canceled:
                setCheckBoxState((CheckBox) view);
                tag = CANCELED;
                break;
            case R.id.cb_completed:
                setCheckBoxState((CheckBox) view);
                tag = COMPLETED;
                break;
        }
        // Runs after the switch with tag already updated, so the list matches the box just chosen.
        getData(tag);

    }

    /**
     * Unchecks and unlocks the old box, then locks the new one; the clicked CheckBox has already
     * toggled itself to checked.
     */
    private void setCheckBoxState(CheckBox view) {
        selectedBox.setChecked(false);
        selectedBox.setClickable(true);
        selectedBox = view;
        selectedBox.setClickable(false);
    }

    /**
     * Result codes: -1 when the request throws IOException, 1 when the server status is 0, and 0
     * for any other status, whose msg is then shown.
     */
    private void getData(final int type) {
        new Server(this, "获取订单列表……") {
            @Override
            protected Integer doInBackground(String... params) {
                try {
                    response = new GetPartnerOrderList().request(NordeTroApplication.getInstance().getUserId(), type);
                } catch (IOException e) {
                    return -1;
                }
                return response.status == 0 ? 1 : 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == -1) {
                    Toast.makeText(PartnerOrderManagerActivity.this, "网络连接失败……", Toast.LENGTH_SHORT).show();
                    tv_none.setVisibility(View.VISIBLE);
                    tv_none.setText("网络连接失败");
                } else if (result == 1) {
                    // The placeholder hides only when the body has at least one order; the
                    // listener is attached again on each successful load.
                    if (response.body != null && response.body.orderList.size() != 0) {
                        tv_none.setVisibility(View.INVISIBLE);
                        //设置适配器数据
                        adapter.setData(response.body.orderList);
                        adapter.setmListener(PartnerOrderManagerActivity.this);
                    } else {
                        //显示 列表为空
                        tv_none.setVisibility(View.VISIBLE);
                        tv_none.setText("列表为空");
                        // Clears the previous filter's rows so they don't remain under the empty
                        // message.
                        adapter.removeAllData();
                    }

                } else {
                    tv_none.setVisibility(View.VISIBLE);
                    // In this branch the adapter is not changed, so the previous rows stay in
                    // place under the server's message.
                    tv_none.setText(response.msg);
                }
            }
        }.execute("");

    }

    // 回调 发货
    @Override
    public void sendGoods(String orderId) {
        // Called from the adapter; the order id travels as the "orderId" extra.
        Intent intent = new Intent(this, Shippingone.class);
        intent.putExtra("orderId", orderId);
        startActivity(intent);

    }
}
