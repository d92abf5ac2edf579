/*
 * Shows the tracking details of one order. The order id from the starting intent is sent with the
 * logged-in user id. The parsed result fills a status, number and source text, plus a list of
 * track entries. The logisticsDetails field is written by the background request and read when it
 * completes.
 */
package com.nordetro.client.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.adapter.LogisticsDetailAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.LogisticsDetails;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.GetlogisticsList;
import com.nordetro.client.netWork.Server;

public class LogisticsDetailsActivity extends BaseActivity implements View.OnClickListener{
    private TextView mStatic;
    private TextView mNum;
    private TextView mType;
    private ListView  mLogisticsList;
    private ImageView goback;
    /**
     * Holds the last parsed response, and is read only after a code 0 result.
     */
    private LogisticsDetails logisticsDetails;
    @Override
    protected void initData() {
        // Defaults to -1 when the "oiderId" extra is absent, and that value is still sent to the
        // server.
        int orderId=getIntent().getIntExtra("oiderId",-1);
        getLogistList(orderId);

    }
    private void getLogistList( final int orderId){

        Server server = new Server(LogisticsDetailsActivity.this, "努力加载中……") {
            @Override
            protected Integer doInBackground(String... params) {
                int RespCode = -1;
                GetlogisticsList getlogisticsList = new GetlogisticsList();
                CuncResponse resp = null;
                try {
                    // On any exception the code stays -1 and the exception text is logged.
                    resp = getlogisticsList.request(orderId, NordeTroApplication.getInstance().getUserId());
                    logisticsDetails=getlogisticsList.getLogistics(resp.RespBody);
                    RespCode = resp.RespCode;
                } catch (Exception e) {
                    Log.e("afei", "Exception-- >" + e.toString());
                }
                return RespCode;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                // Code 0 fills the views bound in initView, and -1 shows the failure toast; any
                // other code leaves the screen unchanged.
                if (integer == 0) {
                   mStatic.setText(logisticsDetails.orderType);
                    mNum.setText(logisticsDetails.orderNumber);
                    mType.setText(logisticsDetails.messageFrom);
                    // The adapter is built over the trackList of the parsed response each time the
                    // request succeeds.
                    LogisticsDetailAdapter logisticsAdapter=new LogisticsDetailAdapter(logisticsDetails.trackList,LogisticsDetailsActivity.this);
                    mLogisticsList.setAdapter(logisticsAdapter);
                    Toast.makeText(LogisticsDetailsActivity.this, "获取列表成功", Toast.LENGTH_LONG).show();
                } else if (integer == -1){
                    Toast.makeText(LogisticsDetailsActivity.this, "服务器去修炼了", Toast.LENGTH_LONG).show();
                }
            }
        };
        server.execute("");
    }


    @Override
    protected void setListenr() {
        goback.setOnClickListener(this);
    }

    @Override
    protected void processClick(View v) {
        // Only the back button is handled here, and it closes the screen.
        switch (v.getId()){
            case R.id.goback:
                Log.e("afei","LogisticsDetails goback");
                finish();
                break;
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_logistics_details);
        mStatic=(TextView)findViewById(R.id.goods_static);
        mNum=(TextView)findViewById(R.id.logistics_num);
        mType=(TextView)findViewById(R.id.logistics_type);
        mLogisticsList=(ListView)findViewById(R.id.logistics_list);
        goback=(ImageView)findViewById(R.id.goback);
    }

}
