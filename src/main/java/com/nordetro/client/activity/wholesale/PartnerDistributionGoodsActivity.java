/*
 * Lists this seller's goods that partners resell, one page at a time, in a pull-up list backed by
 * PublicGoodsAdapter. initData loads the first page with getData(true), and each pull from the end
 * calls getData(false), which asks GetPtrGoodsList for rows starting at number. Both kinds of call
 * share number. A first load resets it to 0, and each successful page advances it by that page's
 * size, so the next request starts after the rows already shown.
 */
package com.nordetro.client.activity.wholesale;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.adapter.PublicGoodsAdapter;
import com.nordetro.client.bean.PtrGoodsList;
import com.nordetro.client.netWork.GetPtrGoodsList;
import com.nordetro.client.netWork.Server;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;

/**
 * 分销商品：自己店铺中被其他合作商代销的商品
 */
public class PartnerDistributionGoodsActivity extends BaseActivity {
    private PullToRefreshListView lv_goods;
    private TextView tv_none;
    private PublicGoodsAdapter adapter;
    // 已加载的条数，作为下一页的起始
    private int number;
    private PtrGoodsList ptrGoodsList;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_partner_distribution_goods);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_none = (TextView) findViewById(R.id.tv_none);
        lv_goods = (PullToRefreshListView) findViewById(R.id.lv_goods);
        // PULL_FROM_END means the user can only pull up at the bottom to load more; there is no
        // pull-down refresh.
        lv_goods.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        adapter = new PublicGoodsAdapter(this);
        lv_goods.setAdapter(adapter);
        lv_goods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(false);
            }
        });
    }

    @Override
    protected void initData() {
        getData(true);
    }

    private void getData(final boolean firstTime) {
        // Only a first load restarts the offset; later pages keep counting from the rows already
        // added.
        if (firstTime) {
            number = 0;
        }
        new Server(this, "正在加载……") {
            @Override
            protected Integer doInBackground(String... params) {
                try {
                    // Runs off the main thread, and the result is kept in the ptrGoodsList field
                    // so onPostExecute can read it. An IOException returns -1 and anything else
                    // returns 1, so server errors are told apart later by status.
                    ptrGoodsList = new GetPtrGoodsList().request(6, 0, 0, number, 30, 0, null);
                } catch (IOException e) {
                    return -1;
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == -1) {
                    Toast.makeText(PartnerDistributionGoodsActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                } else if (ptrGoodsList.status == 0) {
                    if (firstTime) {
                        // A first load replaces whatever the adapter held, and later pages append.
                        // For example, pages of 30 and 12 rows leave number at 42.
                        adapter.addDataAndRemoveOld(ptrGoodsList.body.goodsList);
                    } else {
                        adapter.addData(ptrGoodsList.body.goodsList);
                    }
                    number += ptrGoodsList.body.goodsList.size();
                    // Checks the adapter count, not the page size, so an empty later page leaves
                    // the earlier rows showing.
                    tv_none.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    Toast.makeText(PartnerDistributionGoodsActivity.this, ptrGoodsList.msg, Toast.LENGTH_SHORT).show();
                }
                // Called on every outcome, so the pull-up spinner stops even after a failure.
                lv_goods.onRefreshComplete();
            }
        }.execute("");
    }

    @Override
    protected void setListenr() {
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
