package com.nordetro.client.activity.wholesale;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.adapter.OrderAppraiseListAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.Order;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.netWork.WsCommitAppraise;

/**
 * 评价已完成的批发订单的商品：每件商品好评/中评/差评和评价内容，一起提交
 */
public class WholesaleOrderAppraiseActivity extends BaseActivity {

    private ImageView iv_back;
    private ListView lv_appraise;
    private Button bt_submit;
    private Order order;
    private OrderAppraiseListAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.wholesale_activity_order_appraise);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_appraise = (ListView) findViewById(R.id.lv_appraise);
        bt_submit = (Button) findViewById(R.id.bt_submit);
    }

    @Override
    protected void initData() {
        order = (Order) getIntent().getSerializableExtra("order");
        adapter = new OrderAppraiseListAdapter(order.goodsList, this);
        lv_appraise.setAdapter(adapter);
    }

    @Override
    protected void setListenr() {
        iv_back.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_submit:
                submit();
                break;
        }
    }

    private void submit() {
        new Server(WholesaleOrderAppraiseActivity.this, "正在提交评价……") {
            @Override
            protected Integer doInBackground(String... params) {
                try {
                    CuncResponse response = new WsCommitAppraise().request(NordeTroApplication.getInstance().getUserId(),
                            order.orderId, adapter.getAppraiseInfos());
                    return response.RespCode;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return -1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == 0) {
                    Toast.makeText(WholesaleOrderAppraiseActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (result == -1) {
                    Toast.makeText(WholesaleOrderAppraiseActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(WholesaleOrderAppraiseActivity.this, "评价失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute("");
    }
}
