/*
 * Shows a store page in a WebView and lets that page's JavaScript open native screens. initData
 * picks whose store to show: the storeId from the intent, or the logged-in user's id when none is
 * given. getStoreUrl fetches the page address in a Server task, tags it with devType=2 and loads
 * it. WebAppInterface is exposed to the page under two names, and its methods start goods detail,
 * goods list, store category, chat or login screens, passing along the intent's "type" value.
 * Coming back from a login started by the page reruns initData, so the page is fetched again.
 */
package com.nordetro.client.activity.wholesale;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.activity.ChatActivity;
import com.nordetro.client.activity.LoginActivity;
import com.nordetro.client.activity.StoreCategoryActivity;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.GetStoreUrl;
import com.nordetro.client.netWork.Server;

/**
 * 我的店铺
 */
public class PartnerShop extends BaseActivity {
	private ImageView partnershop_back;
	private WebView partnershop_wv;
	private WebAppInterface webAppInterface;
	/**
	 * The intent's "type" extra, -1 when absent; it is passed unchanged to the goods detail and
	 * goods list screens.
	 */
	private int type;
	/**
	 * Error text from the last response, shown when the code is not 0; it keeps its previous value
	 * when the request throws.
	 */
	String msg = "";
	private String storeUrl = "";

	@Override
	protected void initView() {
		setContentView(R.layout.partner_shop);
		partnershop_back = (ImageView) findViewById(R.id.partnershop_back);
		partnershop_wv = (WebView) findViewById(R.id.partnershop_wv);
		webAppInterface = new WebAppInterface(this);
		WebSettings webSettings = partnershop_wv.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);
		// The same object is registered under "goods" and "store", so the page can call any of its
		// methods through either name.
		partnershop_wv.addJavascriptInterface(webAppInterface, "goods");
		partnershop_wv.addJavascriptInterface(webAppInterface, "store");

	}

	@Override
	protected void initData() {
		type = getIntent().getIntExtra("type", -1);
		String storeId = getIntent().getStringExtra("storeId");
		// true when an explicit storeId is given, false when the current user's id is used
		// instead.
		boolean isProvider = true;
		if (!TextUtils.isEmpty(storeId)) {
			getStoreUrl(storeId, isProvider);
		} else {
			isProvider = false;
			getStoreUrl(NordeTroApplication.getInstance().getUserId() + "",
					isProvider);
		}
	}

	private void getStoreUrl(final String id, final boolean isProvider) {
		Server server = new Server(this, "正在刷新数据……") {

			@Override
			protected Integer doInBackground(String... params) {
				GetStoreUrl getStoreUrl = new GetStoreUrl();
				int code = -1;
				try {
					CuncResponse resp = getStoreUrl.request(id, isProvider);
					storeUrl = getStoreUrl.getUrl(resp.RespBody);
					msg = resp.errorMsg;
					code = resp.RespCode;
				} catch (Exception e) {
					// Any exception from the request or from reading its response yields -1, so
					// onPostExecute shows msg instead of loading a page.
					code = -1;
				}
				return code;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result == 0) {
					// The flag is joined to any existing query: "shop/page" becomes
					// "shop/page?devType=2" and "shop?id=5" becomes "shop?id=5&devType=2".
					if (storeUrl.contains("?")) {
						storeUrl = storeUrl + "&devType=2";
					} else {
						storeUrl = storeUrl + "?devType=2";
					}
					partnershop_wv.loadUrl(storeUrl);
				} else {
					Toast.makeText(PartnerShop.this, msg, Toast.LENGTH_LONG).show();
				}

			}

		};
		server.execute("");
	}

	@Override
	protected void setListenr() {
		partnershop_back.setOnClickListener(this);
	}

	@Override
	protected void processClick(View view) {
		switch (view.getId()) {
		case R.id.partnershop_back:
			finish();
			break;
		}
	}

	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * 查看详情
		 */
		@JavascriptInterface
		public void openGoodsInfo(String goodsId) {
			Intent intent = new Intent(mContext,
					WholesaleGoodsDetailActivity.class);
			// goodsId must be a decimal integer string, because Integer.valueOf throws
			// NumberFormatException otherwise; the detail screen gets it as an Integer extra.
			intent.putExtra("goodsId", Integer.valueOf(goodsId));
			intent.putExtra("goodsType", type);
			startActivity(intent);
		}

		/**
		 * 查看更多
		 */
		@JavascriptInterface
		public void clickMore(String storeId, int goodsType) {
			Intent intent = new Intent(mContext, PublicGoodsListActivity.class);
			intent.putExtra("type_product", goodsType);
			intent.putExtra("store_id", storeId);
			intent.putExtra("type_who", type);
			startActivity(intent);
		}

		/**
		 * 店铺分类
		 */
		@JavascriptInterface
		public void openStoreClass(String storeId) {
			Intent intent = new Intent(PartnerShop.this, StoreCategoryActivity.class);
			intent.putExtra("storeId", storeId);
			startActivity(intent);
		}

		/**
		 * 联系TA
		 */
		@JavascriptInterface
		public void callMan(String friendId) {
			// A user id above 0 counts as logged in; otherwise login opens with a plain
			// startActivity, so no reload follows it.
			if (NordeTroApplication.getInstance().getUserId() > 0) {

				Intent intent = new Intent(PartnerShop.this,
						ChatActivity.class);
				intent.putExtra("friendId", friendId);
				startActivity(intent);
			} else {

				Intent intent = new Intent(PartnerShop.this,
						LoginActivity.class);
				startActivity(intent);
			}
		}

		@JavascriptInterface
		public void login() {
			Intent intent = new Intent(PartnerShop.this, LoginActivity.class);
			// Request code 10086 is what onActivityResult matches to reload the store page.
			startActivityForResult(intent, 10086);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads whatever resultCode the login screen returns, so a cancelled login also fetches
		// the page again.
		if (requestCode == 10086) {
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
