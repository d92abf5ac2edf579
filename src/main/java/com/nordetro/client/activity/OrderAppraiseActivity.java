/*
 * Lists each goods item of the Order passed in the "order" extra, with an adapter that collects
 * each item's rating and text, and submits them all in one background request. submit runs commit
 * in a Server background task and turns its result code into a toast: 0 closes the page, and -1
 * means the request threw. A subclass can point this screen at another endpoint by changing the
 * layout field and overriding commit. It must set layout before initView runs.
 */
package com.nordetro.client.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.adapter.OrderAppraiseListAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.AppraiseInfo;
import com.nordetro.client.bean.Order;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.OrderAppraise;
import com.nordetro.client.netWork.Server;

import java.io.IOException;
import java.util.List;

/**
 * 评价已完成订单的商品：每件商品好评/中评/差评和评价内容，一起提交
 */
public class OrderAppraiseActivity extends BaseActivity {

    private ImageView iv_back;
    private ListView lv_appraise;
    private Button bt_submit;
    private Order order;
    private OrderAppraiseListAdapter adapter;
    /** 布局，批发的评价页另设 */
    protected int layout = R.layout.activity_order_appraise;

    @Override
    protected void initView() {
        // Reads the overridable layout field, so a subclass has to assign it in its constructor or
        // a field initialiser.
        setContentView(layout);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_appraise = (ListView) findViewById(R.id.lv_appraise);
        bt_submit = (Button) findViewById(R.id.bt_submit);
    }

    @Override
    protected void initData() {
        // The order extra is required here; its goodsList is the data the adapter displays and
        // collects ratings for.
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
        new Server(OrderAppraiseActivity.this, "正在提交评价……") {
            @Override
            protected Integer doInBackground(String... params) {
                try {
                    CuncResponse response = commit(NordeTroApplication.getInstance().getUserId(),
                            order.orderId, adapter.getAppraiseInfos());
                    return response.RespCode;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // -1 is the local failure marker used when commit or reading RespCode throws; a
                // server RespCode of -1 would show the same network toast.
                return -1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Every path of doInBackground returns a value, so unboxing result here has a
                // non-null Integer to work with.
                if (result == 0) {
                    Toast.makeText(OrderAppraiseActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (result == -1) {
                    Toast.makeText(OrderAppraiseActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(OrderAppraiseActivity.this, "评价失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute("");
    }

    /**
     * 提交评价请求，批发的评价页换成批发的接口
     */
    protected CuncResponse commit(int userId, int orderId, List<AppraiseInfo> appraiseInfos) throws IOException {
        return new OrderAppraise().request(userId, orderId, appraiseInfos);
    }
}
