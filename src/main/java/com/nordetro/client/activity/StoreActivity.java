/*
 * Shows a store's home page in a WebView. initData posts the store id and user id, reads the page
 * address from the first object of the reply, adds a devType=2 parameter and loads the page.
 * Script on the page calls back through WebAppInterface to open goods details, store categories,
 * chat or login. When the login screen started by the page returns, the request runs again so the
 * page reloads.
 */
package com.nordetro.client.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.R;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.Store;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.utils.LogUtils;
import com.squareup.okhttp.Request;

import java.util.HashMap;

public class StoreActivity extends BaseActivity {
    /**
     * One instance serves both script names registered in initView.
     */
    private WebAppInterface webAppInterface;
    private ImageView ivBack;

    private WebView wbStore;

    private String storeId;
    private String url;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_store);

        wbStore = (WebView) findViewById(R.id.wb_store);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        webAppInterface = new WebAppInterface(this);

        WebSettings webSettings = wbStore.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        // JavaScript has to be enabled for the page to reach the bridge objects.
        webSettings.setJavaScriptEnabled(true);
        // The same object is exposed as both goods and store, so page script can call any of its
        // methods under either name.
        wbStore.addJavascriptInterface(webAppInterface,"goods");
        wbStore.addJavascriptInterface(webAppInterface,"store");
    }

    @Override
    protected void initData() {
        // Read again on each call to initData, including the reload after login.
        storeId = getIntent().getStringExtra("storeId");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("storeId", storeId);
        params.put("userId", NordeTroApplication.getInstance().getUserId() + "");
        OkHttpClientManager.postSafeAsyn("http://app.shop.example:9080/shop-web/storeController/getStoreHomePage.do", "getStoreHomePage", new OkHttpClientManager.ResultCallback<String>() {
            // Empty, so a failed request leaves the WebView showing whatever it had before.
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                LogUtils.info("store-----------" + response);
                JSONArray jsonArray = JSON.parseArray(response);
                if (jsonArray != null && jsonArray.size() > 0) {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    Store store = JSON.parseObject(jsonObject.toJSONString(), Store.class);
                    url = store.getBody().getH5PageUrl();
                    // The parameter is joined with & when the address already has a query and with
                    // ? otherwise, so "shop?id=5" becomes "shop?id=5&devType=2" and "shop" becomes
                    // "shop?devType=2".
                    if (url.contains("?")) {
                        url = url + "&devType=2";
                    } else {
                        url = url + "?devType=2";
                    }
                    wbStore.loadUrl(url);
                }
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

    /**
     * Bridge object for page script. Each method builds an Intent from its string argument and
     * starts a screen. As an inner class, it starts those screens from the enclosing activity and
     * not through mContext.
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void openGoodsInfo(String goodsId) {
            Intent intent = new Intent(StoreActivity.this, GoodsDetailActivity.class);
            intent.putExtra("goodsId", goodsId);
            startActivity(intent);
        }

        @JavascriptInterface
        public void openStoreClass(String storeId) {
            Intent intent = new Intent(StoreActivity.this, StoreCategoryActivity.class);
            intent.putExtra("storeId", storeId);
            startActivity(intent);
        }

        @JavascriptInterface
        public void callMan(String friendId) {
            // A user id above zero opens chat with the given friend. Zero or below opens the login
            // screen, started without a request code, so returning from it does not reload the
            // page.
            if (NordeTroApplication.getInstance().getUserId() > 0) {
                Intent intent = new Intent(StoreActivity.this, ChatActivity.class);
                intent.putExtra("friendId", friendId);
                startActivity(intent);
            } else {
                Intent intent = new Intent(StoreActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void login() {
            Intent intent = new Intent(StoreActivity.this, LoginActivity.class);
            // onActivityResult checks request code 10086 to reload the page.
            startActivityForResult(intent, 10086);
        }

    }

    /**
     * 登录页返回后 重新加载店铺页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The reload runs for any result code, including a cancelled login.
        if (requestCode == 10086) {
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
