/*
 * Lists the entries fetched for the current user through GetSubPayList and opens PayAgentDetail
 * for the one tapped. The request runs in onStart, so the list is fetched again each time the
 * screen becomes visible, including after returning from the detail screen.
 */
package com.nordetro.client.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.adapter.PayAgentListAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.SubPayListBean;
import com.nordetro.client.netWork.GetSubPayList;
import com.nordetro.client.netWork.Server;

/**
 * 代付列表
 */
public class PayAgentListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private SubPayListBean response;
    private PayAgentListAdapter payAgentListAdapter;
    private RelativeLayout empty;
    private ListView list;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pay_agent_list);

        //返回
        View iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        //无代付
        empty = (RelativeLayout) findViewById(R.id.empty);

        //列表
        list = (ListView) findViewById(R.id.list);
        payAgentListAdapter = new PayAgentListAdapter(this);
        list.setAdapter(payAgentListAdapter);
        list.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListenr() {

    }

    @Override
    protected void onStart() {
        new Server(PayAgentListActivity.this, "获取列表中") {
            @Override
            protected Integer doInBackground(String... strings) {
                try {
                    response = new GetSubPayList().request(NordeTroApplication.getInstance().getUserId());
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // A return of 1 only means no exception was thrown; the adapter gets data only
                // when a response object came back.
                if (result == 1) {
                    if (response != null) {
                        payAgentListAdapter.setData(response.body.subPayList);
                        // The empty layout is attached only after a successful load, so it shows
                        // when the server returns no entries.
                        list.setEmptyView(empty);
                    }
                } else {
                    // On failure the adapter keeps whatever it showed before.
                    Toast.makeText(PayAgentListActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute("");

        super.onStart();
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                PayAgentListActivity.this.finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(PayAgentListActivity.this, PayAgentDetail.class);
        intent.putExtra("subPayId", payAgentListAdapter.getItem(position).subPayId);
        // PayAgentDetail uses this state to decide whether to show its refuse and pay buttons;
        // only 1 shows them.
        intent.putExtra("subPayState", payAgentListAdapter.getItem(position).subPayState);
        startActivity(intent);
    }
}
