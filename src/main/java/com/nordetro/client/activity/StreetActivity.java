/*
 * Hosts a web page in a WebView with JavaScript enabled and lets the page open the native goods,
 * store and selection screens through one bridge object. The page address comes from the "url"
 * extra, or is built from the "streetId" extra when no url is given. A plain WebViewClient is set,
 * so links the page follows load inside this WebView.
 */
package com.nordetro.client.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.nordetro.client.R;

/**
 * 商圈街区：H5页面，页面内可打开商品、店铺和精选
 */
public class StreetActivity extends BaseActivity {
	private WebAppInterface webAppInterface;
	private ImageView ivBack;
	private WebView wbStreet;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_street);

		wbStreet = (WebView) findViewById(R.id.wb_street);
		ivBack = (ImageView) findViewById(R.id.iv_back);

		webAppInterface = new WebAppInterface(this);

		WebSettings webSettings = wbStreet.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);
		wbStreet.setWebViewClient(new WebViewClient());
		// The same bridge object is exposed under four JavaScript names, so page script can call
		// its methods through any of them.
		wbStreet.addJavascriptInterface(webAppInterface, "goods");
		wbStreet.addJavascriptInterface(webAppInterface, "store");
		wbStreet.addJavascriptInterface(webAppInterface, "selection");
		wbStreet.addJavascriptInterface(webAppInterface, "street");
	}

	@Override
	protected void initData() {
		String url = getIntent().getStringExtra("url");
		if (url == null) {
			String streetId = getIntent().getStringExtra("streetId");
			// If streetId is also absent, the query string gets the literal text null.
			url = "http://app.shop.example:9080/cct-shop-web/static/html/street/street.html?streetId=" + streetId + "&devType=2";
		}
		wbStreet.loadUrl(url);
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
	 * An inner class, so each method can call the activity's startActivity directly; mContext is
	 * used only to build the intents.
	 */
	public class WebAppInterface {
		Context mContext;

		WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * Invoked from page script on a WebView background thread; each method only builds an
		 * intent from the id string the page passes and starts it.
		 */
		@JavascriptInterface
		public void openGoodsInfo(String goodsId) {
			Intent intent = new Intent(mContext, GoodsDetailActivity.class);
			intent.putExtra("goodsId", goodsId);
			startActivity(intent);
		}

		@JavascriptInterface
		public void openStore(String storeId) {
			Intent intent = new Intent(mContext, StoreActivity.class);
			intent.putExtra("storeId", storeId);
			startActivity(intent);
		}

		@JavascriptInterface
		public void openIndustry(String selectId) {
			Intent intent = new Intent(mContext, SelectionActivity.class);
			intent.putExtra("selectId", selectId);
			startActivity(intent);
		}
	}
}
