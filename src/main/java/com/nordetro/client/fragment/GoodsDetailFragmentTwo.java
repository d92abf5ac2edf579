/*
 * Shows the rich-text body of one goods item in a WebView. The goods id comes from the hosting
 * activity's intent, and a background task fetches the detail through the engine from BeanFactory.
 * The result is rendered once the task returns. HTML body text takes priority, and the plain goods
 * URL is loaded only when the body is empty.
 */
package com.nordetro.client.fragment;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nordetro.client.R;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.GoodsDetail;
import com.nordetro.client.engine.GoodsDetailEngine;
import com.nordetro.client.utils.BeanFactory;

/**
 * 商品详情-第二页：图文详情（goodsBody，没有时打开 goodsUrl）
 */
public class GoodsDetailFragmentTwo extends Fragment {
    private WebView wvGoodsBody;
    private String goodsId;//商品ID

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_goodsdetailtwo, container, false);
        wvGoodsBody = (WebView) contentView.findViewById(R.id.wv_goods_body);
        // Read here so it is already set when onViewCreated starts the task that uses it. A
        // missing extra leaves it null.
        goodsId = getActivity().getIntent().getStringExtra("goodsId");
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new AsyncTask<String, Void, GoodsDetail>() {
            @Override
            protected GoodsDetail doInBackground(String... params) {
                GoodsDetailEngine goodsDetailEngine = BeanFactory.getImpl(getActivity(), GoodsDetailEngine.class);
                return goodsDetailEngine.getGoodsDetail(goodsId, "" + NordeTroApplication.getInstance().getUserId());
            }

            @Override
            protected void onPostExecute(GoodsDetail goodsDetail) {
                // Drops the result when the fetch returned nothing or the fragment is no longer
                // added to its activity, so the WebView is not touched for a screen that has gone.
                if (goodsDetail == null || !isAdded()) {
                    return;
                }
                GoodsDetail.BodyEntity body = goodsDetail.getBody();
                if (!TextUtils.isEmpty(body.getGoodsBody())) {
                    // The goods URL serves as base URL, so relative links and images inside the
                    // HTML resolve against it.
                    wvGoodsBody.loadDataWithBaseURL(body.getGoodsUrl(), body.getGoodsBody(), "text/html", "UTF-8", null);
                } else if (!TextUtils.isEmpty(body.getGoodsUrl())) {
                    wvGoodsBody.loadUrl(body.getGoodsUrl());
                }
            }
        }.execute("");
    }
}
