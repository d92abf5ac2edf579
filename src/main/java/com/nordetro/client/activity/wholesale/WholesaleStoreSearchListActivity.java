/*
 * Lists stores matching the keyword passed in the "content" extra, fetched in pages of 30 through
 * GetWholesaleSearchStoreList. initData loads the first page with getData(true), and each pull
 * from the bottom of the list loads the next one with getData(false). number counts the stores
 * loaded so far and is the offset of the next request. Every header view simply closes the screen.
 */
package com.nordetro.client.activity.wholesale;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.adapter.WholesaleStoreSearchResultAdapter;
import com.nordetro.client.bean.WholesaleSearchStoreListBean;
import com.nordetro.client.netWork.GetWholesaleSearchStoreList;
import com.nordetro.client.netWork.Server;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;

public class WholesaleStoreSearchListActivity extends BaseActivity {

    private PullToRefreshListView lv_store;
    private TextView tv_search;
    private ImageView iv_search;
    private RadioGroup rg_sort;
    private WholesaleStoreSearchResultAdapter adapter;
    private String content;
    private TextView tv_none;
    /**
     * Count of stores received so far, used as the start offset of the next page.
     */
    private int number;
    /**
     * Latest response, written in doInBackground and read in onPostExecute.
     */
    private WholesaleSearchStoreListBean storeList;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_wholesale_store_search_list);
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        lv_store = (PullToRefreshListView) findViewById(R.id.gv_search_result);
        tv_none = (TextView) findViewById(R.id.tv_none);
        // Must run after tv_search is found, because it writes the keyword into it.
        getIntentData();
        adapter = new WholesaleStoreSearchResultAdapter(this);
        // Only pulling up from the end is allowed, so a refresh always loads the next page.
        lv_store.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        lv_store.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(false);
            }
        });
        lv_store.setAdapter(adapter);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        content = intent.getStringExtra("content");
        tv_search.setText(content);
    }

    @Override
    protected void initData() {
        getData(true);
    }

    /**
     * Example: the first call requests from 0 and gets 30 stores, so number becomes 30 and the
     * next pull starts at 30.
     */
    private void getData(final boolean firstTime) {
        if (firstTime) {
            number = 0;
        }
        new Server(this, "正在搜索……") {
            @Override
            protected Integer doInBackground(String... params) {
                Integer result = 1;
                try {
                    // Asks for up to 30 stores starting at offset number.
                    storeList = new GetWholesaleSearchStoreList().request(
                            content, 0, 0, number, 30);
                } catch (IOException e) {
                    // Only an IOException counts as a network failure; it shows the failure text
                    // below.
                    result = -1;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Stops the pull indicator whatever the result, so it never stays spinning.
                lv_store.onRefreshComplete();
                if (result == 1) {
                    if (storeList.status == 0) {
                        if (firstTime) {
                            // An empty first page leaves tv_none as the layout set it.
                            if (storeList.body.storeList.size() != 0) {
                                tv_none.setVisibility(View.GONE);
                                adapter.addStoreData(storeList.body.storeList);
                            }
                        } else {
                            // Later pages are appended to the rows already shown.
                            adapter.addMoreStoreData(storeList.body.storeList);
                        }
                        // Advances the offset only when status is 0; any other status leaves the
                        // list and offset unchanged.
                        number += storeList.body.storeList.size();
                    }
                } else {
                    tv_none.setVisibility(View.VISIBLE);
                    tv_none.setText("网络连接失败……");
                }
            }
        }.execute("");
    }

    @Override
    protected void setListenr() {

    }

    @Override
    protected void processClick(View view) {
        // All three views close this screen and return to the search entry screen.
        switch (view.getId()) {
            case R.id.tv_search:
                finish();
                break;
            case R.id.iv_search:
                finish();
                break;
            case R.id.tv_back:
                finish();
                break;

            default:
                break;
        }
    }
}
