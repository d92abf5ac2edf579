/*
 * Builds the app's home screen: a fixed grid of eight shortcut tiles, two JavaScript-enabled web
 * views, a banner carousel with dot indicators, a grid and a horizontal list of surprise goods,
 * and one ad image. After the views are found in onCreateView, onViewCreated posts a getHomeList
 * command carrying the current user id. A non-empty response is cached under "home" and parsed; a
 * failed request falls back to that cached copy if one exists. parseJson turns the first array
 * element into HomeInfo, and fillData feeds the web views, banners, goods views and ad from it, so
 * the views must already be bound when the response arrives. Web pages call back into Java through
 * one WebAppInterface, exposed as "street" and "selection".
 */
package com.nordetro.client.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.CodeScannerActivity;
import com.nordetro.client.activity.FavoritesAndHistoryActivity;
import com.nordetro.client.activity.GoodsDetailActivity;
import com.nordetro.client.activity.InsideLetterActivity;
import com.nordetro.client.activity.IntentActivity;
import com.nordetro.client.activity.LoginActivity;
import com.nordetro.client.activity.NewSearchActivity;
import com.nordetro.client.activity.OrderListActivity;
import com.nordetro.client.activity.PayOne;
import com.nordetro.client.activity.SelectionActivity;
import com.nordetro.client.activity.StoreActivity;
import com.nordetro.client.activity.StreetActivity;
import com.nordetro.client.adapter.HomeGoodsAdapter;
import com.nordetro.client.adapter.HomeGridViewAdapter;
import com.nordetro.client.adapter.HomeRecyclerViewAdapter;
import com.nordetro.client.adapter.ImageAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.HomeIndexItem;
import com.nordetro.client.bean.HomeInfo;
import com.nordetro.client.codescan.view.ShufflingGallery;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.utils.CacheUtil;
import com.nordetro.client.utils.LogUtils;
import com.nordetro.client.utils.Utils;
import com.nordetro.client.view.HomeRecyclerView;
import com.nordetro.client.view.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements Runnable,
		View.OnClickListener {


	/**
	 * Shortcut tiles built in initData; list order is the grid position that the tile click
	 * handler switches on.
	 */
	private List<HomeIndexItem> homeIndexItems;
	private MyGridView gv_main;
	private LinearLayout lvInsideLetter;

	private MyGridView home_goods;
	private HomeRecyclerView home_recyclerview;
	private ImageView iv_adv;
	private View lunboView;
	private ShufflingGallery gallery;
	private LinearLayout indicator_linearlayout;
	private RelativeLayout ll_search;
	private Button alertBtn;
	private ImageView[] tips;
	private LinearLayout titlelayout;

	/**
	 * Request code passed to startActivityForResult for the scanner and matched again in
	 * onActivityResult.
	 */
	private final int SCANNER_RESULT = 0;

	private int currentPositon = 0;

	private int pageSize = 0;

	private boolean mIsUserTouched = false;

	private List<HomeInfo.BodyEntity.BannerListEntity> mBanners;
	private final int FAKE_BANNER_SIZE = 100;

	private ImageAdapter imageAdapter;
	/**
	 * Last parsed response; stays null until parseJson succeeds, and the ad click in onClick reads
	 * it.
	 */
	private HomeInfo homeInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tile list must exist before onCreateView hands it to the grid adapter, so it is
		// built here in onCreate.
		initData();
	}

	/**
	 * Eight tiles whose third constructor argument equals their index in the list.
	 */
	private void initData(){
		homeIndexItems =new ArrayList<>();
		homeIndexItems.add(new HomeIndexItem(R.mipmap.home_care,"我的关注", 0));
		homeIndexItems.add(new HomeIndexItem(R.mipmap.home_logistics,"物流查询", 1));
		homeIndexItems.add(new HomeIndexItem(R.mipmap.home_recharge,"充值", 2));
		homeIndexItems.add(new HomeIndexItem(R.mipmap.home_groupbuy,"团购", 3));
		homeIndexItems.add(new HomeIndexItem(R.mipmap.home_market,"赶集", 4));
		homeIndexItems.add(new HomeIndexItem(R.mipmap.home_shopping,"闪购", 5));
		homeIndexItems.add(new HomeIndexItem(R.mipmap.home_dou,"智慧豆", 6));
		homeIndexItems.add(new HomeIndexItem(R.mipmap.home_transaction,"供销平台",7));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the fragment framework attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_home,null,false);
		// One instance serves both web views, with the host activity as its context for building
		// intents.
		webAppInterface = new WebAppInterface(getActivity());

		lvInsideLetter = (LinearLayout) view.findViewById(R.id.ll_message);
		lvInsideLetter.setOnClickListener(this);

		gv_main = (MyGridView) view.findViewById(R.id.gv_main);
		gv_main.setAdapter(new HomeGridViewAdapter(getActivity(), homeIndexItems));
		gv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A user id above zero counts as logged in; otherwise every tile opens the login
				// screen. Logged in, position 0 opens favorites, 1 opens the order list with index
				// 2, 2 opens PayOne, and every other position, including 7, only shows the same
				// not-yet-available toast.
				if(NordeTroApplication.getInstance().getUserId()>0){
					if(position==1){
						Intent intent = new Intent(getActivity(), OrderListActivity.class);
						intent.putExtra("index", 2);
						startActivity(intent);
					} else if (position == 0) {
						Intent intent = new Intent(getActivity(), FavoritesAndHistoryActivity.class);
						startActivity(intent);
					} else if(position == 2){
						Intent intent = new Intent(getActivity(), PayOne.class);
						startActivity(intent);
					} else if(position == 7) {
						Toast.makeText(getActivity(), "暂未开通,敬请期待!", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "暂未开通,敬请期待!", Toast.LENGTH_SHORT).show();
					}
				}else{
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
			}
		});


		wv_street = (WebView) view.findViewById(R.id.wv_street);
		webview_street_error = (ImageView) view.findViewById(R.id.webview_street_error);
		wv_selections = (WebView) view.findViewById(R.id.wv_selections);
		webview_selections_error = (ImageView) view.findViewById(R.id.webview_selections_error);
		// JavaScript is enabled on both pages because they call back into WebAppInterface.
		WebSettings streetWBS = wv_street.getSettings();
		streetWBS.setJavaScriptEnabled(true);
		streetWBS.setDefaultTextEncodingName("UTF-8");

		WebSettings selectionsWBS = wv_selections.getSettings();
		selectionsWBS.setJavaScriptEnabled(true);
		selectionsWBS.setDefaultTextEncodingName("UTF-8");

		wv_street.addJavascriptInterface(webAppInterface,"street");

		// Retry: reload, clear the error flag and hide the error image; the page itself becomes
		// visible again only when the progress callback reaches 100 with the flag still false.
		webview_selections_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				wv_selections.reload();
				isSelectionError = false;
				webview_selections_error.setVisibility(View.GONE);
			}
		});

		webview_street_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				wv_street.reload();
				isStreetError = false;
				webview_street_error.setVisibility(View.GONE);
			}
		});

		// The flag is needed because a failed load still reaches progress 100, and without it the
		// progress callback would show the broken page again.
		wv_selections.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				wv_selections.setVisibility(View.GONE);
				isSelectionError = true;
				webview_selections_error.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		wv_street.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				wv_street.setVisibility(View.GONE);
				isStreetError = true;
				webview_street_error.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});


		// Visibility is decided only at full progress, choosing between page and error image from
		// the flag set by the error callback.
		wv_selections.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				if (newProgress == 100) {
					if(isSelectionError){
						wv_selections.setVisibility(View.GONE);
						webview_selections_error.setVisibility(View.VISIBLE);
					}else{
						wv_selections.setVisibility(View.VISIBLE);
						webview_selections_error.setVisibility(View.GONE);
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		wv_street.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				if (newProgress == 100) {
					if(isStreetError){
						wv_street.setVisibility(View.GONE);
						webview_street_error.setVisibility(View.VISIBLE);
					}else{
						wv_street.setVisibility(View.VISIBLE);
						webview_street_error.setVisibility(View.GONE);
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		wv_selections.addJavascriptInterface(webAppInterface,"selection");


		home_recyclerview = (HomeRecyclerView) view.findViewById(R.id.home_recyclerview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		home_recyclerview.setLayoutManager(linearLayoutManager);


		home_goods = (MyGridView) view.findViewById(R.id.home_goods);

		iv_adv = (ImageView) view.findViewById(R.id.iv_adv);
		// Ad height keeps a 700:252 ratio of the screen width measured in dip. Example: a 360 dip
		// wide screen gives 360 / 700 * 252 = 129.6, cast to 129 dip, then converted back to
		// pixels.
		DisplayMetrics dm1 = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm1);
		int withDip = Utils.px2dip(getActivity(),
				dm1.widthPixels);
		double heightDip = (withDip / 700d) * 252;
		int heightPx = Utils.dip2px(getActivity(),
				(int) heightDip);
		iv_adv.setLayoutParams(new LinearLayout.LayoutParams(
				dm1.widthPixels, heightPx));

		ll_search = (RelativeLayout) view.findViewById(R.id.ll_search);
		ll_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), NewSearchActivity.class);
				startActivity(intent);
			}
		});


		LinearLayout ll_scanner = (LinearLayout) view.findViewById(R.id.ll_scanner);
		ll_scanner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						CodeScannerActivity.class);
				// Clears activities above an existing scanner instance; the result comes back to
				// onActivityResult under SCANNER_RESULT.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNER_RESULT);

			}
		});



		lunboView = view.findViewById(R.id.banner);
		gallery = (ShufflingGallery) lunboView.findViewById(R.id.gallery);
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm1);
		// Gallery height is 5/16 of the screen width; multiplying before dividing keeps precision,
		// e.g. 1080 * 5 / 16 = 337, whereas 1080 / 16 * 5 would give 335.
		int galleryHeight = dm1.widthPixels * 5 / 16;
		gallery.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, galleryHeight));
		indicator_linearlayout = (LinearLayout) lunboView.findViewById(R.id.circleIndicator);

		return view;
	}

	/**
	 * Builds a one-element JSON array holding the getHomeList command with empty sequenceID and
	 * checkDigit and the user id as a string in body. A JSONException is only printed, and the
	 * array is still returned with whatever fields were set before it.
	 */
	private String encoding(int userId){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command","getHomeList");
			jsonObject.put("sequenceID","");
			jsonObject.put("checkDigit","");
			JSONObject bodyJsonObject = new JSONObject();
			bodyJsonObject.put("userId",""+userId);
			jsonObject.put("body",bodyJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray commandsArray = new JSONArray();
		commandsArray.put(jsonObject);

		return commandsArray.toString();
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The request starts here rather than in onCreate because both callbacks reach fillData,
		// which writes to the views bound in onCreateView.
		String url = "http://app.shop.example:9080/shop-web/v1_1_3/appController/getHomeList.do";

		OkHttpClientManager.postSafeAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onBefore(Request request) {

			}

			@Override
			public void onAfter() {

			}

			@Override
			public void onError(Request request, Exception e) {
				// With no cached copy, nothing is filled and the screen keeps its empty views.
				if(CacheUtil.isCacheExist("home")){
					String json = CacheUtil.readCacheFile("home");
					parseJson(json);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtils.info(response);
				// An empty response is neither cached nor parsed, so the previous cache survives.
				if(!TextUtils.isEmpty(response)){
					CacheUtil.saveCacheFile("home",response);
					parseJson(response);
				}
			}
		},encoding(NordeTroApplication.getInstance().getUserId()));

	}

	private String selectUrl;
	private String streetUrl;
	private WebView wv_selections;
	private WebView wv_street;
	private Button btnStreetOne;
	private ImageView btnStreetBg1;
	private Button btnStreetTwo;
	private ImageView btnStreetBg2;
	private Button btnStreetThree;
	private ImageView btnStreetBg3;
	private Button btnStreetFour;
	private ImageView btnStreetBg4;
	private ImageView streetGoodsOne;
	private ImageView streetGoodsTwo;
	private ImageView streetGoodsThree;
	private ImageView streetGoodsFour;
	private ImageView streetGoodsFive;
	private ImageView webview_street_error;
	private ImageView webview_selections_error;
	private MyGridView gv_selections;
	private WebAppInterface webAppInterface;

	/**
	 * Only the array's first element is read. Any exception, whether from parsing, an empty array
	 * or a missing field inside fillData, is caught and dropped, so filling can stop partway
	 * through without a message.
	 */
	private void parseJson(String json){
		LogUtils.info("homefragmet====================="+json);
		try {
			com.alibaba.fastjson.JSONArray jsonArray = com.alibaba.fastjson.JSONArray.parseArray(json);
			if(jsonArray!=null){
				com.alibaba.fastjson.JSONObject jsonObject = jsonArray.getJSONObject(0);
				if(jsonObject!=null){
					homeInfo = com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toJSONString(), HomeInfo.class);
					fillData(homeInfo);
				}
			}
		}catch (Exception e) {
		}

	}

	private void fillData(HomeInfo homeInfo) {

		// devType=2 is appended with "?" or "&" depending on whether a query already exists, e.g.
		// "a.html" becomes "a.html?devType=2" and "a.html?x=1" becomes "a.html?x=1&devType=2".
		selectUrl = homeInfo.getBody().getSelectUrl();
		streetUrl = homeInfo.getBody().getStreetUrl();
		if(selectUrl.contains("?"))
			selectUrl +="&devType=2";
		else
			selectUrl +="?devType=2";

		if(streetUrl.contains("?"))
			streetUrl +="&devType=2";
		else
			streetUrl +="?devType=2";

		wv_selections.loadUrl(selectUrl);

		wv_street.loadUrl(streetUrl);

		// Stored in the field before startLunbo because both startLunbo and the gallery click
		// handler read mBanners rather than a parameter.
		mBanners = homeInfo.getBody().getBannerList();
		startLunbo();

		// Kept final so the click listener can index the same list the adapter shows; the position
		// maps directly to a goods entry whose surprise id becomes the goodsId extra.
		final List<HomeInfo.BodyEntity.SurpriseListEntity.SurpriseGoodsListEntity> homegoods = homeInfo.getBody().getSurpriseList().getSurpriseGoodsList();
		home_goods.setAdapter(new HomeGoodsAdapter(getActivity(), homeInfo.getBody().getSurpriseList().getSurpriseGoodsList()));
		home_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
				intent.putExtra("goodsId",
						""+homegoods.get(position).getSurpriseId());
				getActivity().startActivity(intent);
			}
		});
		HomeRecyclerViewAdapter homeRecyclerViewAdapter = new HomeRecyclerViewAdapter(getActivity(), homeInfo.getBody().getSurpriseList().getSurpriseBannerList());
		// The goodsId is looked up by position in the surprise banner list that was given to this
		// adapter.
		homeRecyclerViewAdapter.setOnItemClickListener(new HomeRecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int postion) {
				Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
				intent.putExtra("goodsId",
						""+homeInfo.getBody().getSurpriseList().getSurpriseBannerList().get(postion).getSurpriseId());
				getActivity().startActivity(intent);
			}
		});
		home_recyclerview.setAdapter(homeRecyclerViewAdapter);

		ImageLoader loader = ImageLoader.getInstance();
		// Placeholder shown while loading or for an empty URI; images are cached in memory and on
		// disk.
		DisplayImageOptions advOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.home_adv_loading_bg)
				.showImageForEmptyUri(R.mipmap.home_adv_loading_bg)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		loader.displayImage(homeInfo.getBody().getCommonAdv().getMadvImage(),
				iv_adv, advOptions);
		// The ad listener is attached only after data exists, so the ad branch of onClick never
		// sees a null homeInfo.
		iv_adv.setOnClickListener(this);
	}


	/**
	 * 当退出首页fragment时，关闭图片的定时轮播功能。
	 */
	@Override
	public void onDestroyView() {
		// Stops the carousel timer that startLunbo started, so it does not keep running once the
		// view is gone.
		gallery.cancelTimer();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		gallery.cancelTimer();
		super.onDestroy();
	}

	/**
	 * Required by Runnable but does nothing.
	 */
	@Override
	public void run() {
	}

	/**
	 * Shared by the error callbacks, the progress callbacks and the retry listeners of the
	 * matching web view.
	 */
	boolean isStreetError = false;
	boolean isSelectionError = false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_message:
				if (NordeTroApplication.getInstance().getUserId() > 0) {
					Intent intent = new Intent(getActivity(), InsideLetterActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.iv_adv:
				// Content type "goods" opens goods detail with goodsId, "store" opens the store
				// with storeId, and any other type does nothing.
				if ("goods".equals(homeInfo.getBody().getCommonAdv().getMadvContentType())) {
					Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
					intent.putExtra("goodsId", homeInfo.getBody().getCommonAdv().getMadvContentId());
					getActivity().startActivity(intent);
				} else if ("store".equals(homeInfo.getBody().getCommonAdv().getMadvContentType())) {
					Intent intent = new Intent(getActivity(), StoreActivity.class);
					intent.putExtra("storeId", homeInfo.getBody().getCommonAdv().getMadvContentId());
					getActivity().startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Opens the street screen with the given id as the streetId extra.
	 */
	private void startToStreetActivity(String streetId) {
		Intent intent = new Intent(getActivity(), StreetActivity.class);
		intent.putExtra("streetId", streetId);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case SCANNER_RESULT:
				if (resultCode == Activity.RESULT_OK) {
					// Only a RESULT_OK return is handled; the scanner's "result" string is
					// forwarded unchanged to IntentActivity.
					String result = data.getExtras().getString("result");
					Log.e("afei", result);
					Intent intent = new Intent();
					intent.setClass(getActivity(), IntentActivity.class);
					intent.putExtra("result", result);
					startActivity(intent);
				}
				break;

			default:
				break;
		}
	}



	private void startLunbo() {

		// Runs only with at least one banner; dots are built only for two or more, so a single
		// banner shows no indicator. Clearing first removes dots left by an earlier response.
		if (null != mBanners && mBanners.size()>0) {
			indicator_linearlayout.removeAllViews();

			if (mBanners.size()>1) {
				initIndicator();
				refreshIndicator(0);
			}
			initGallery();

			imageAdapter = new ImageAdapter(getActivity(),mBanners);

			gallery.setAdapter(imageAdapter);
			gallery.startTimer();
		}

	}

	/**
	 * 初始化图片轮播
	 * */
	private void initGallery() {
		// Auto-advance interval in milliseconds, five seconds.
		gallery.setAutoInterval(5 * 1000);
		gallery.setOnItemChanged(new ShufflingGallery.ItemChange() {

			@Override
			public void change(int position) {
				// Keeps the highlighted dot in step with the carousel; with no dots built this
				// loops over zero children and changes nothing.
				refreshIndicator(position);
			}
		});
		gallery.setOnItemClick(new ShufflingGallery.OnItemClick() {

			@Override
			public void click(int position) {
				// Any exception from the lookup, such as a position outside mBanners, is dropped
				// and the click is ignored.
				try {
					if ("goods".equals(mBanners.get(position).getMadvContentType())) {
						Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
						intent.putExtra("goodsId", mBanners.get(position).getMadvContentId());
						startActivity(intent);
					} else if ("store".equals(mBanners.get(position).getMadvContentType())) {
						Intent intent = new Intent(getActivity(), StoreActivity.class);
						intent.putExtra("storeId", mBanners.get(position).getMadvContentId());
						startActivity(intent);
					}
				} catch (Exception e) {
				}

			}
		});

	}

	/**
	 * 刷新指示器
	 * */
	private void refreshIndicator(int position) {
		// Exactly the dot at position is focused and all others unfocused; a position outside 0 to
		// count-1 leaves every dot unfocused.
		int count = indicator_linearlayout.getChildCount();
		for (int i = 0; i < count; i++) {
			if (i == position) {
				indicator_linearlayout.getChildAt(i).setBackgroundResource(
						R.mipmap.page_indicator_focused);
			} else {
				indicator_linearlayout.getChildAt(i).setBackgroundResource(
						R.mipmap.page_indicator_unfocused);
			}
		}

	}

	/**
	 * 初始化指示器
	 * */
	private void initIndicator() {

		// One dot per banner, 18 by 18 pixels with a 2 pixel left and 4 pixel bottom margin, so
		// child index equals banner position.
		indicator_linearlayout.removeAllViews();
		for (int i = 0; i < mBanners.size(); i++) {
			ImageView imageView = new ImageView(getActivity());
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					18, 18);
			lParams.setMargins(2, 0, 0, 4);
			lParams.gravity = Gravity.CENTER;
			imageView.setLayoutParams(lParams);
			imageView.setBackgroundResource(R.mipmap.page_indicator_unfocused);
			indicator_linearlayout.addView(imageView);
		}
	}



	/**
	 * Methods marked JavascriptInterface are callable from page script; startActivity here is the
	 * enclosing fragment's, so the fragment must still be attached when a page calls in.
	 */
	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void openIndustry(String selectId){
			// Opens the selection screen with the id passed in from the page as the selectId
			// extra.
			Intent intent = new Intent(mContext, SelectionActivity.class);
			intent.putExtra("selectId",selectId);
			startActivity(intent);
		}

		@JavascriptInterface
		public void openTrade(String url){
			Intent intent = new Intent(mContext, StreetActivity.class);
			String intentUrl;
			// Appends devType=2 with the same "?" or "&" rule as fillData before passing the URL
			// to the street screen.
			if(url.contains("?"))
				intentUrl = url +"&devType=2";
			else
				intentUrl = url +"?devType=2";
			intent.putExtra("url", intentUrl);
			startActivity(intent);

		}

	}
}
