/*
 * Shows the signed-in user's browsing history as a grid of goods and opens the goods detail screen
 * when an item is tapped. initView wires the grid and the empty-state view. initData posts the
 * user id asynchronously, and the response callback parses the first element of the returned JSON
 * array into GoodsHistory and hands its goods list to fillData. The goods field is shared by the
 * callback, fillData and the item-click listener, so a tapped position indexes the same list the
 * adapter was built from.
 */
package com.nordetro.client.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.R;
import com.nordetro.client.adapter.HistoryGoodsAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.GoodsHistory;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.view.NoDataView;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;

/**
 * 浏览历史
 */

public class HistoryActivity extends BaseActivity{

    private ImageView ivBack;
    private GridView gvHistoryGoods;
    private HistoryGoodsAdapter historyGoodsAdapter;
    /**
     * Replaced by each server response. The adapter and the click listener both index into this
     * list, so it has to change together with the adapter.
     */
    private List<GoodsHistory.BodyEntity.GoodsListEntity> goods;
    private NoDataView noDataView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_history);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        gvHistoryGoods = (GridView) findViewById(R.id.gv_goods_history);
        gvHistoryGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HistoryActivity.this,GoodsDetailActivity.class);
                // The position maps straight into goods because fillData builds the adapter from
                // this same list; the id travels as the goodsId extra.
                intent.putExtra("goodsId",goods.get(position).getGoodsId());
                startActivity(intent);
            }
        });
        noDataView = (NoDataView) findViewById(R.id.no_data_history);
        // Keeps the placeholder in its default state until a response decides between the grid and
        // the no-data view.
        noDataView.postHandle(NoDataView.defult);
    }

    @Override
    protected void initData() {
        HashMap<String,String> params = new HashMap<>();
        // The user id is sent as a string built by concatenation from whatever getUserId returns.
        params.put("userId", ""+NordeTroApplication.getInstance().getUserId());
        OkHttpClientManager.postSafeAsyn("http://app.shop.example:9080/cct-shop-web/browseHistory/getBrowseList.do", "doGetBrowsingHistory", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = JSONArray.parseArray(response);
                    // Only the first array element is read; a null or empty array leaves the
                    // screen exactly as initView set it up.
                    if (jsonArray!=null && jsonArray.size()>0){
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        GoodsHistory goodsHistory = JSONObject.parseObject(jsonObject.toJSONString(),GoodsHistory.class);

                        goods = goodsHistory.getBody().getGoodsList();
                        fillData();
                    }

                }catch (Exception e){
                }

            }
        },params);

    }

    /**
     * 填充数据
     */
    private void fillData() {
        // A null or empty list hides the grid and switches the placeholder to no-data. Otherwise a
        // fresh adapter replaces any earlier one.
        if (goods==null||goods.size()==0){
            gvHistoryGoods.setVisibility(View.GONE);
            noDataView.postHandle(NoDataView.nodata);
        }else {
            gvHistoryGoods.setVisibility(View.VISIBLE);
            noDataView.postHandle(NoDataView.defult);

            historyGoodsAdapter = new HistoryGoodsAdapter(HistoryActivity.this, goods);
            gvHistoryGoods.setAdapter(historyGoodsAdapter);
        }
    }

    @Override
    protected void setListenr() {
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;
        }
    }


}
