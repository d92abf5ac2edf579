/*
 * Shows the detail of one request, identified by the subPayId and subPayState extras, and lets the
 * user refuse it or go on to pay it. initData loads the detail through PayerGetDetail into
 * response, and showData copies it into the views. The pay button reads the same response, so it
 * does nothing until that load has succeeded. Refusing sends RefuseToPayForAnother and closes the
 * screen when the server returns status 0.
 */
package com.nordetro.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.BaseBean;
import com.nordetro.client.bean.SubPayOrderDetail;
import com.nordetro.client.netWork.PayerGetDetail;
import com.nordetro.client.netWork.RefuseToPayForAnother;
import com.nordetro.client.netWork.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PayAgentDetail extends BaseActivity {

    private LinearLayout ll_bt;
    private TextView tv_notice;
    private TextView tv_time;
    private TextView tv_username_0;
    private TextView tv_username_1;
    private TextView tv_order_detail;
    private TextView tv_price;
    private TextView tv_status;
    private ImageView iv_pic;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pay_agent_detail);
        View iv_back = findViewById(R.id.iv_back);
        // setOnClickListener(this) compiles only because BaseActivity implements
        // View.OnClickListener. The back, refuse and pay button ids are handled in processClick.
        iv_back.setOnClickListener(this);

        View bt_refuse = findViewById(R.id.bt_refuse);
        bt_refuse.setOnClickListener(this);

        View bt_sure = findViewById(R.id.bt_sure);
        bt_sure.setOnClickListener(this);

        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_username_0 = (TextView) findViewById(R.id.tv_username_0);
        tv_username_1 = (TextView) findViewById(R.id.tv_username_1);
        tv_order_detail = (TextView) findViewById(R.id.tv_order_detail);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_status = (TextView) findViewById(R.id.tv_status);

        iv_pic = (ImageView) findViewById(R.id.iv_pic);

        ll_bt = (LinearLayout) findViewById(R.id.ll_bt);
        tv_notice = (TextView) findViewById(R.id.tv_notice);

        instance = ImageLoader.getInstance();
        // The placeholder avatar shows while an image loads and when its URL is empty. Loaded
        // images are kept in memory and on disk for later displays.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.order_details_head)
                .showImageForEmptyUri(R.mipmap.order_details_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    private int subPayId;
    private int subPayState;

    @Override
    protected void initData() {
        // A missing extra gives -1, which the check below also treats as not pending.
        subPayId = getIntent().getIntExtra("subPayId", -1);
        subPayState = getIntent().getIntExtra("subPayState", -1);

        // Only state 1 keeps the notice and the refuse and pay buttons visible.
        if (subPayState != 1) {
            //已经同意了或者拒绝了他人的代付
            tv_notice.setVisibility(View.GONE);
            ll_bt.setVisibility(View.GONE);
        }

        new Server(PayAgentDetail.this, "获取订单详情中") {
            @Override
            protected Integer doInBackground(String... strings) {
                try {
                    response = new PayerGetDetail().request(NordeTroApplication.getInstance().getUserId(), subPayId);
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
                // A return of 1 only means no exception was thrown; onPostExecute still checks
                // that a body came back.
                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == 1) {
                    // A null response or body leaves the views unfilled and shows no message.
                    if (response != null && response.body != null) {
                        showData();
                    }
                } else {
                    Toast.makeText(PayAgentDetail.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute("");

    }

    /**
     * Detail from the last successful load. It stays null until then, and the pay button checks
     * for that.
     */
    private SubPayOrderDetail response;
    private ImageLoader instance;
    private DisplayImageOptions options;

    private void showData() {
        tv_time.setText(response.body.applyTime);
        tv_username_0.setText(response.body.applyerName);
        // The second name field shows the applicant's name and mobile number on two lines.
        tv_username_1.setText(response.body.applyerName + "\n" + response.body.applyerMobile);
        tv_order_detail.setText(response.body.orderInfo);
        tv_status.setText(response.body.subPayStateDescribe);
        // The amount is shown with a leading minus sign; for example, "12.50" is displayed as
        // "-12.50".
        tv_price.setText("-" + response.body.subPayAmount);
        instance.displayImage(response.body.applyerAvatar, iv_pic, options);
    }

    @Override
    protected void setListenr() {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                PayAgentDetail.this.finish();
                break;

            case R.id.bt_refuse:
                refuse();
                break;

            case R.id.bt_sure:
                // 详情尚未加载成功时不跳转
                if (response == null || response.body == null) {
                    break;
                }
                Intent intent = new Intent(PayAgentDetail.this, CashierActivity.class);
                intent.putExtra("paySn", response.body.paySn);
                intent.putExtra("price", response.body.subPayAmount);
                // Appending "" sends subPayId as a string. Type 3 is what this screen passes to
                // CashierActivity, while OrderListActivity passes 1.
                intent.putExtra("subPayId", response.body.subPayId + "");
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
        }
    }

    private BaseBean bean;
    private void refuse() {
        new Server(PayAgentDetail.this, "获取订单详情中") {
            @Override
            protected Integer doInBackground(String... strings) {
                try {
                    bean = new RefuseToPayForAnother().request(NordeTroApplication.getInstance().getUserId(), subPayId);
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == 1) {
                    if (bean != null) {
                        // Status 0 closes the screen. The server's msg is shown as a toast in both
                        // cases.
                        if (bean.status == 0) {
                            PayAgentDetail.this.finish();
                        }
                        Toast.makeText(PayAgentDetail.this, bean.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // -1 means the request threw; the screen stays open so the user can try again.
                    Toast.makeText(PayAgentDetail.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute("");
    }
}
