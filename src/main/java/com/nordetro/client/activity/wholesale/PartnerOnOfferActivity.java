/*
 * Shows the seller's goods that are currently on sale in a list that loads more when pulled up,
 * with a radio group that picks the sort order and a button that takes the ticked items off sale.
 * getData fetches a batch with GetPtrGoodsList off the UI thread and then either replaces or
 * appends to the adapter's rows in onPostExecute. The field number holds how many items the
 * adapter has, and each request sends it. It rises with each batch received, falls after items are
 * taken off sale and goes back to 0 when the sort changes. initView must build the adapter before
 * initData triggers the first load.
 */
package com.nordetro.client.activity.wholesale;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.adapter.PartnerOnOfferAdapter;
import com.nordetro.client.bean.BaseBean;
import com.nordetro.client.bean.PtrGoodsList;
import com.nordetro.client.netWork.GetPtrGoodsList;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.netWork.UpdatePtrGoodsState;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.List;

/**
 * 已上架
 */
public class PartnerOnOfferActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private Context mContext;
    private Button bt_sold_out;
    private PartnerOnOfferAdapter onOfferAdapter;
    private PullToRefreshListView lv_goods;
    /**
     * Sort code of the last checked radio button, 0 until one is checked; pull-up loads reuse it.
     */
    private int sortType;
    /**
     * Running count of goods held by the adapter, passed with every list request; only getData,
     * soldOut and onCheckedChanged change it.
     */
    private int number;
    /**
     * Written by the background step of getData and read in its onPostExecute; null there means
     * the request threw IOException.
     */
    private PtrGoodsList ptrGoodsList;
    /**
     * Result of the last take-off-sale request, read in onPostExecute only when the background
     * step returned 1.
     */
    private BaseBean baseBean;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_partner_on_offer);
        mContext = this;
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        RadioGroup rg_sort = (RadioGroup) findViewById(R.id.rg_sort);
        rg_sort.setOnCheckedChangeListener(this);
        lv_goods = (PullToRefreshListView) findViewById(R.id.lv_goods);
        bt_sold_out = (Button) findViewById(R.id.bt_sold_out);
        bt_sold_out.setOnClickListener(this);
        // Needs lv_goods already found above, since it configures that view.
        initPullToRefresh();
    }

    private void initPullToRefresh() {
        onOfferAdapter = new PartnerOnOfferAdapter(this);
        // PULL_FROM_END means only a pull up at the bottom fires the listener, so it works as
        // "load more" and never as a top refresh.
        lv_goods.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The (false, true) arguments give the proxy for the end layout only, so these labels show
        // on the bottom indicator.
        ILoadingLayout layoutProxy = lv_goods.getLoadingLayoutProxy(false, true);
        layoutProxy.setPullLabel("上拉加载更多");
        layoutProxy.setRefreshingLabel("正在载入");
        layoutProxy.setReleaseLabel("放开刷新");
        lv_goods.setAdapter(onOfferAdapter);
        lv_goods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // firstTime is false, so the new batch is appended, using the current sortType and
                // number.
                getData(sortType, false);
            }
        });
    }

    @Override
    protected void initData() {
        // First load: sortType and number are both still 0, and firstTime replaces whatever the
        // adapter holds.
        getData(sortType, true);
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
            case R.id.bt_sold_out:
                soldOut();
                break;
        }
    }

    private void soldOut() {
        //点击下架时，先判断是否有选中的
        // 然后将下架的id传入
        final StringBuffer buffer = new StringBuffer();

        // Joins the goodsId of each item whose state flag is true, each followed by ";". For
        // example, ticked ids 12 and 15 give "12;15;".
        List<PtrGoodsList.Body.GoodsInfo> list = onOfferAdapter.getList();
        for (PtrGoodsList.Body.GoodsInfo bean : list) {
            if (bean.state) {
                buffer.append(bean.goodsId + ";");
            }
        }

        // An empty buffer means nothing is ticked, so only a toast is shown and no request is
        // sent.
        if (TextUtils.isEmpty(buffer.toString())) {
            Toast.makeText(this, "还没有选择……", Toast.LENGTH_SHORT).show();
        } else {
            new Server(this, "正在加载……") {
                @Override
                protected Integer doInBackground(String... params) {
                    try {
                        // Sends the joined ids with code 3; an IOException makes the task return
                        // -1, which onPostExecute reports as a network failure.
                        baseBean = new UpdatePtrGoodsState().request(buffer.toString(), 3);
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
                        Toast.makeText(PartnerOnOfferActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    } else {
                        if (baseBean.status == 0) {
                            Toast.makeText(PartnerOnOfferActivity.this, "下架成功……", Toast.LENGTH_SHORT).show();
                            // removeItems reports how many rows it dropped, and subtracting that
                            // keeps number equal to the adapter size. For example, 30 loaded with
                            // 2 removed leaves 28 for the next pull-up request.
                            number -= onOfferAdapter.removeItems();
                        } else {
                            Toast.makeText(PartnerOnOfferActivity.this, baseBean.msg, Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }.execute("");

        }
    }


    /**
     * Fetches one batch for sortBy off the UI thread; firstTime chooses whether the rows replace
     * the adapter contents or are appended. Every branch of onPostExecute calls onRefreshComplete
     * so the pull indicator stops spinning.
     */
    private void getData(final int sortBy, final boolean firstTime) {
        new Server(this, "正在加载……") {
            @Override
            protected Integer doInBackground(String... params) {
                try {
                    //获取已上架的商品
                    ptrGoodsList = new GetPtrGoodsList().request(1, sortBy, 0, number, 30, 0, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    ptrGoodsList = null;
                }
                // The returned value is not used; failure is signalled by ptrGoodsList being null
                // instead.
                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                // no response received yet (request failed)
                if (ptrGoodsList == null) {
                    Toast.makeText(PartnerOnOfferActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    lv_goods.onRefreshComplete();
                    return;
                }

                if (ptrGoodsList.status == 0) {

                    // A null or empty list leaves both the adapter and number as they were, so a
                    // first-time load that returns nothing keeps the earlier rows on screen.
                    if (ptrGoodsList.body.goodsList != null && ptrGoodsList.body.goodsList.size() != 0) {
                        if (firstTime) {
                            onOfferAdapter.addDataAndRemoveOld(ptrGoodsList.body.goodsList);
                        } else {
                            onOfferAdapter.addData(ptrGoodsList.body.goodsList);
                        }
                        // For example, number 30 plus a batch of 30 gives 60 for the next pull-up
                        // request.
                        number += ptrGoodsList.body.goodsList.size();
                    }
                    lv_goods.onRefreshComplete();
                } else {
                    Toast.makeText(PartnerOnOfferActivity.this, ptrGoodsList.msg, Toast.LENGTH_SHORT).show();
                    lv_goods.onRefreshComplete();
                }
            }
        }.execute("");

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reset before the request so the newly sorted list starts from the beginning.
        number = 0;
        // rb_sort_time sends code 0, rb_sort_storage sends 2 and rb_sort_sales_volume sends 1. The
        // request uses its own argument, so setting sortType after the call only affects later
        // pull-up loads.
        switch (checkedId) {
            case R.id.rb_sort_time:
                getData(0, true);
                sortType = 0;
                break;
            case R.id.rb_sort_storage:
                getData(2, true);
                sortType = 2;
                break;
            case R.id.rb_sort_sales_volume:
                getData(1, true);
                sortType = 1;
                break;
        }
    }
}
