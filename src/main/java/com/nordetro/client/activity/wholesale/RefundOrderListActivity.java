/*
 * Loads the current user's return orders once and shows them in a list. initData runs a Server
 * background task with the application's user id, which replaces logistics and orderMsg.
 * onPostExecute then either hands the list to the adapter or shows orderMsg in a toast. setListenr
 * needs goback, so initView must run before it.
 */
package com.nordetro.client.activity.wholesale;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.adapter.RefundLogisticsAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.Order;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.GetReturnList;
import com.nordetro.client.netWork.Server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 显示退货订单列表Activity
 */
public class RefundOrderListActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Replaced as a whole by each successful fetch, then handed to the adapter by reFreshList.
     */
    List<Order> logistics = new ArrayList<Order>();

    /**
     * Shown on any non-zero result; it keeps this default text if the request throws before
     * errorMsg is read.
     */
    String orderMsg = "订单列表获取失败";

    private ListView mLogisticsList;

    private Map<Integer, Integer> icList = new WeakHashMap<Integer, Integer>();
    private RefundLogisticsAdapter mAdapter;
    private int index = 0;
    private ImageView goback;

    @Override
    protected void initData() {
       doGetOrderList(NordeTroApplication.getInstance().getUserId());
    }

    /**
     * 刷新数据
     * **/
    private void reFreshList(){
        // setData passes the new list to the adapter, and notifyDataSetChanged makes the ListView
        // redraw from it.
        mAdapter.setData(this.logistics);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * 根据用户id获取退货订单列表
     *
     * @param userId
     */
    private void doGetOrderList(final int userId) {
        Server server = new Server(this,"努力加载中……"){
            @Override
            protected Integer doInBackground(String... params) {
                Integer code;
                GetReturnList getReturnList = new GetReturnList();

                try {
                    CuncResponse resp = getReturnList.request(userId);
                    logistics = getReturnList.doGetOrderLIst(resp.RespBody);
                    orderMsg = resp.errorMsg;
                    // The server's RespCode becomes the task result: 0 refreshes the list, and
                    // anything else shows orderMsg.
                    code = resp.RespCode;

                } catch (Exception e) {
                    Log.e("RefundOrderList", "Exception-- >" + e.toString());
                    // Any exception, including a failure while parsing the body, becomes -1, and
                    // logistics keeps its previous contents.
                    code = -1;
                }

                return code;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                if (result == 0) {
                    reFreshList();
                }else{
                    Toast.makeText(RefundOrderListActivity.this, orderMsg, Toast.LENGTH_LONG).show();
                }


            }
        };

        server.execute("");
    }

    @Override
    protected void setListenr() {
        // goback is only assigned in initView, so this must run after it.
        goback.setOnClickListener(this);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()){
            case R.id.goback:
                this.finish();
                break;

                default:
                    break;
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.refund_activity_logistics);
        mLogisticsList = (ListView)findViewById(R.id.logistics_list);
        goback = (ImageView)findViewById(R.id.goback);
        mAdapter = new RefundLogisticsAdapter(this);
        mLogisticsList.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
