/*
 * Shows the goods of one selection in a grid. The selection id comes from the launching intent in
 * initView. initData posts it to the server, parses the first element of the JSON array reply into
 * SelectionList and binds its goods list to a SelectionGoodsListAdapter. Tapping a cell opens
 * GoodsDetailActivity for the item at that position in the same list.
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
import com.nordetro.client.adapter.SelectionGoodsListAdapter;
import com.nordetro.client.bean.SelectionList;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.utils.LogUtils;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;

public class SelectionActivity extends BaseActivity {
    private GridView gvSelectionGoods;
    private SelectionGoodsListAdapter adapter;
    private String selectId;
    private List<SelectionList.BodyEntity.GoodsListEntity> goods;
    private ImageView ivBack;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_selection);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        // Read here rather than in initData, which sends it, so initView has to run first.
        selectId = getIntent().getStringExtra("selectId");
        gvSelectionGoods = (GridView) findViewById(R.id.gv_selections_goods);

        gvSelectionGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // goods stays null until the response arrives, so taps before then do nothing;
                // after that, position indexes the same list the adapter shows.
                if (goods != null) {
                    Intent intent = new Intent(SelectionActivity.this, GoodsDetailActivity.class);
                    // Concatenating with an empty string turns the id into text, so the detail
                    // screen receives a String extra named goodsId.
                    intent.putExtra("goodsId", goods.get(position).getGoodsId() + "");
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // 联网,传输selectId参数
        HashMap<String, String> params = new HashMap<>();
        String url = "http://app.shop.example:9080/cct-shop-web/streetController/getSelectGoodsList.do";
        params.put("selectId", selectId);
        OkHttpClientManager.postSafeAsyn(url, "getSelectGoodsList", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                LogUtils.info(response);
                // The reply is read as a JSON array whose first element is serialized again and
                // mapped onto SelectionList, which gives body.goodsList.
                JSONObject jsonObject = JSONArray.parseArray(response).getJSONObject(0);
                SelectionList selectionList = JSONObject.parseObject(jsonObject.toJSONString(), SelectionList.class);
                goods = selectionList.getBody().getGoodsList();
                adapter = new SelectionGoodsListAdapter(SelectionActivity.this,goods);
                gvSelectionGoods.setAdapter(adapter);
            }
        }, params);


    }

    @Override
    protected void setListenr() {
        ivBack.setOnClickListener(this);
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
