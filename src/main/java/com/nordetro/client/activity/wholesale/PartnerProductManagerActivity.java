/*
 * Hub screen for a partner's goods: it shows four counts from GetPtrGoodsCount for the current
 * user and sends taps to the related screens. Counts reload in onStart and when the refresh icon
 * is tapped, both through getData. PartnerStorageActivity is reused for two entries, told apart by
 * the "tag" extra "storage" or "illegal". The reply entry opens the message screen only when the
 * user id is above 0, and the login screen otherwise.
 */
package com.nordetro.client.activity.wholesale;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.activity.InsideLetterActivity;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.GoodsCountInfo;
import com.nordetro.client.netWork.GetPtrGoodsCount;
import com.nordetro.client.netWork.Server;

import java.io.IOException;

/**
 * 商品管理
 */
public class PartnerProductManagerActivity extends BaseActivity {
    private LinearLayout ll_audited;
    private LinearLayout ll_reply;
    private LinearLayout ll_on_offer;
    private LinearLayout ll_illegal;
    private TextView tv_audited;
    private TextView tv_reply;
    private TextView tv_on_offer;
    private TextView tv_illegal;
    /**
     * Written by the background step of getData and read in its onPostExecute.
     */
    private GoodsCountInfo goodsCountInfo;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_partner_product_manager);

        ll_audited = (LinearLayout) findViewById(R.id.ll_audited);
        ll_audited.setOnClickListener(this);

        ll_reply = (LinearLayout) findViewById(R.id.ll_reply);
        ll_reply.setOnClickListener(this);
        ll_on_offer = (LinearLayout) findViewById(R.id.ll_on_offer);
        ll_on_offer.setOnClickListener(this);
        ll_illegal = (LinearLayout) findViewById(R.id.ll_illegal);
        ll_illegal.setOnClickListener(this);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        ImageView iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        iv_refresh.setOnClickListener(this);
        RelativeLayout rl_storage = (RelativeLayout) findViewById(R.id.rl_storage);
        rl_storage.setOnClickListener(this);
        RelativeLayout rl_on_offer = (RelativeLayout) findViewById(R.id.rl_on_offer);
        rl_on_offer.setOnClickListener(this);
        RelativeLayout rl_distribution = (RelativeLayout) findViewById(R.id.rl_distribution);
        rl_distribution.setOnClickListener(this);
        RelativeLayout rl_purchase = (RelativeLayout) findViewById(R.id.rl_purchase);
        rl_purchase.setOnClickListener(this);

        // Filled by getData from the matching fields of the count body.
        tv_audited = (TextView) findViewById(R.id.tv_audited);
        tv_reply = (TextView) findViewById(R.id.tv_reply);
        tv_on_offer = (TextView) findViewById(R.id.tv_on_offer);
        tv_illegal = (TextView) findViewById(R.id.tv_illegal);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onStart() {
        // Fetching here refreshes the counts each time the screen becomes visible again, for
        // example after items are taken off sale in PartnerOnOfferActivity.
        super.onStart();
        getData();
    }

    /**
     * Returns -1 on IOException and 1 otherwise, leaving the server status to be checked in
     * onPostExecute on the UI thread.
     */
    private void getData() {
        new Server(this, "加载中……") {
            @Override
            protected Integer doInBackground(String... params) {
                try {
                    goodsCountInfo = new GetPtrGoodsCount().request(NordeTroApplication.getInstance().getUserId());
                } catch (IOException e) {
                    e.printStackTrace();
                    return -1;
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == -1) {
                    Toast.makeText(PartnerProductManagerActivity.this, "网络连接失败……", Toast.LENGTH_SHORT).show();
                } else {
                    if (goodsCountInfo.status == 0) {

                        // A null body leaves the previous counts on screen.
                        if (goodsCountInfo.body != null) {
                            tv_audited.setText(goodsCountInfo.body.auditCount);
                            tv_reply.setText(goodsCountInfo.body.noReplyCount);
                            tv_on_offer.setText(goodsCountInfo.body.onSaleCount);
                            tv_illegal.setText(goodsCountInfo.body.illegalCount);
                        }
                    } else {
                        // Non-zero status: the server's message is shown and the counts are left
                        // as they were.
                        Toast.makeText(PartnerProductManagerActivity.this, goodsCountInfo.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute("");
    }

    @Override
    protected void setListenr() {

    }

    @Override
    protected void processClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_refresh:
                // refresh just reruns getData, the same load onStart performs.
                refresh(0);
                break;
            case R.id.ll_on_offer:
            // Both the count tile and the list row open the same on-sale screen.
            case R.id.rl_on_offer:
                intent = new Intent(PartnerProductManagerActivity.this, PartnerOnOfferActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_audited:
                intent = new Intent(this, PartnerStorageActivity.class);
                // The "tag" extra tells PartnerStorageActivity which list to show; "storage" is
                // also sent by rl_storage below.
                intent.putExtra("tag","storage");
                startActivity(intent);
                break;
            case R.id.ll_illegal:
                intent = new Intent(this, PartnerStorageActivity.class);
                intent.putExtra("tag","illegal");
                startActivity(intent);
                break;
            case R.id.ll_reply:
                //先判断是否登陆
                if (NordeTroApplication.getInstance().getUserId() > 0) {
                    intent = new Intent(this, InsideLetterActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, WholsaleLoginActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.rl_distribution:
                intent = new Intent(PartnerProductManagerActivity.this, PartnerDistributionGoodsActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_purchase:
                intent = new Intent(PartnerProductManagerActivity.this, PartnerPurchaseActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_storage:
                intent = new Intent(this, PartnerStorageActivity.class);
                intent.putExtra("tag","storage");
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * Reloads all four counts; the argument does not change what is fetched.
     */
    private void refresh(int i) {
        getData();
    }
}
