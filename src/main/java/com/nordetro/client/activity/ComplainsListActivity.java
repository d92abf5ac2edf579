/*
 * Fetches the signed-in user's complaints once when the screen is created and lists them, showing
 * a text notice when the list is empty or the request fails. Tapping a row opens
 * ComplaintsResultActivity with that complaint's id. The back and item listeners are attached in
 * initView, so setListenr has nothing to do.
 */
package com.nordetro.client.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.adapter.ComplaintsListAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.ComplainsListBean;
import com.nordetro.client.netWork.GetComplainsList;
import com.nordetro.client.netWork.Server;

import java.io.IOException;
import java.util.List;

public class ComplainsListActivity extends BaseActivity implements AdapterView.OnItemClickListener {



    private ListView lv_complains;
    private TextView tv_none;
    private ComplainsListBean response;
    private ComplaintsListAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_complains_list);

        ImageView back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);

        lv_complains = (ListView) findViewById(R.id.lv_complains);
        lv_complains.setOnItemClickListener(this);

        tv_none = (TextView) findViewById(R.id.tv_none);
    }

    @Override
    protected void initData() {

        // The background step returns -1 on IOException and otherwise the server's status, where 0
        // means success.
        Server server = new Server(ComplainsListActivity.this,"正在获取投诉列表……"){

            @Override
            protected Integer doInBackground(String... params) {
                try {
                    response = new GetComplainsList().request(NordeTroApplication.getInstance().getUserId());
                }
                catch (IOException e) {
                    e.printStackTrace();
                    return -1;
                }
                return response.status;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if(result == 0){
                    List<ComplainsListBean.Body.ComplainList> complainList = response.body.complainList;
                    // An empty list shows the notice and sets no adapter, so there are no rows to
                    // tap.
                    if(complainList.size() == 0){
                        tv_none.setVisibility(View.VISIBLE);
                        tv_none.setText("目前无任何投诉！");
                    }else{
                        tv_none.setVisibility(View.GONE);
                        adapter = new ComplaintsListAdapter(ComplainsListActivity.this, complainList);
                        lv_complains.setAdapter(adapter);
                    }
                }else{
                    // On failure only the text changes; the visibility of tv_none is left as it
                    // was.
                    tv_none.setText("获取列表失败！");
                    Toast.makeText(ComplainsListActivity.this, "获取投诉列表失败……", Toast.LENGTH_SHORT).show();
                }
            }
        };
        server.execute("");

    }

    @Override
    protected void setListenr() {

    }

    @Override
    protected void processClick(View view) {
        switch(view.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this,ComplaintsResultActivity.class);
        // The id is concatenated into a String, so the receiving screen must read "complainId" as
        // a String extra.
        intent.putExtra("complainId",""+adapter.getItem(position).complainId);

        startActivity(intent);
    }
}
