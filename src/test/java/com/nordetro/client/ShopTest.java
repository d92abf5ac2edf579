/*
 * Drives the retail shop screens under Robolectric against the Backend rule's server. Tests open
 * activities with explicit intents and pump the main looper until expected text appears. They
 * check which screen a tap or bridge call starts by reading the application's next started intent.
 * Several tests seed the store by cloning goods 102. Some set MainActivity's static updateForOnce
 * to true before each open that should show the update offer. Others swap OkHttpClientManager's
 * server property to a private HttpServer or a dead port.
 */
package com.nordetro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordetro.client.activity.*;
import com.nordetro.client.activity.wholesale.WholsaleRegisterActivity;
import com.nordetro.client.adapter.GoodsSearchResltAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.PtrGoodsList;
import com.nordetro.client.custom.TabViewPager;
import com.nordetro.client.engine.UpdateService;
import com.nordetro.client.engine.UpdateServiceInter;
import com.nordetro.client.fragment.HomeFragment;
import com.nordetro.client.netWork.GetSelectGoodsList;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.utils.SpUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * A new test instance per method gives each test its own Backend.
	 */
	@Rule
	public Backend backend = new Backend();

	/**
	 * Started intents are read from this application's shadow by next(); each call removes one
	 * start, in the order the starts happened.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	// ---- helpers ----

	private static void until(BooleanSupplier done) throws InterruptedException {
		// Up to 200 polls 50 ms apart, about ten seconds. It returns as soon as the condition
		// holds, and the final assert fails the test on timeout.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Evaluated once more so that a timeout reports as an assertion failure.
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Walks the tree depth first and collects the text of every shown TextView. isShown() also
	 * requires each ancestor to be visible, so hidden tabs add nothing. Buttons and EditTexts are
	 * TextViews and are collected too.
	 */
	private static List<String> texts(View view, List<String> out) {
		if (view.isShown() && view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	/**
	 * Idles once first so pending posts, such as adapter binds, run before the tree is read. The
	 * match is on whole texts, not substrings.
	 */
	private static boolean shows(View root, String text) {
		ShadowLooper.idleMainLooper();
		return texts(root, new ArrayList<String>()).contains(text);
	}

	private static boolean shows(Activity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}

	/** The next screen started, which must be of the given class. */
	private Intent next(Class<?> type) {
		// Fails unless the start it reads targets the given class.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible before it is
		// returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Returns the root itself or its first descendant of the type, in depth-first order, or null.
	 * It is used for the grid inside fl_category, which is reached by type rather than id.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void tap(AdapterView<?> list, int position) {
		// Binds a fresh row view and clicks it, passing the position as the id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private MainActivity main() throws InterruptedException {
		// The goods name 智能电饭煲 appears only once the home data has been bound, so it marks a
		// finished load.
		final MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
		until(() -> shows(main, "智能电饭煲"));
		return main;
	}

	private void addGoods(int goodsId, int classId, String price) {
		// Changes only the id, class and price, keeping the other fields the list screens read.
		JSONObject goods = (JSONObject) backend.server.store().goods(102).clone();
		goods.put("goodsId", goodsId);
		goods.put("classId", classId);
		goods.put("price", price);
		backend.server.store().list("goods").add(goods);
	}

	// ---- jobs ----

	@Test
	public void mainTabsOpenTheCartForGoodsDetailAndAskBeforeExit() throws Exception {
		// The extra where=goodsdetail selects page 2. The profile radio moves to page 3, and one
		// back press leaves the main screen open.
		MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("where", "goodsdetail"));
		TabViewPager pager = (TabViewPager) main.findViewById(R.id.main_viewPager);
		assertEquals(2, pager.getCurrentItem());
		main.findViewById(R.id.radio_profile).performClick();
		assertEquals(3, pager.getCurrentItem());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
	}

	/** Puts release 1.2.0 (forced) on the stand-in and starts the shop until it offers it. */
	private JSONObject offerAForcedRelease() throws Exception {
		// Release 1.2.0 with updateType 2 and size 4096. Setting the flag before the open makes
		// the update check run, and the wait ends once a dialog is showing.
		JSONObject release = new JSONObject();
		release.put("version", "1.2.0");
		release.put("updateType", 2);
		release.put("size", 4096);
		backend.server.store().list("shopReleases").add(release);
		ReflectionHelpers.setStaticField(MainActivity.class, "updateForOnce", true);
		open(MainActivity.class, new Intent(app, MainActivity.class));
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return release;
	}

	@Test
	public void updateOffersAForcedReleaseAndDownloadsSilentlyOnWifi() throws Exception {
		JSONObject release = offerAForcedRelease();
		// The forced dialog offers the exit text 退出程序.
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出程序"));
		ShadowDialog.getLatestDialog().dismiss();

		// The same release becomes updateType 1. With Wi-Fi connected, auto_update on and the
		// service bound, the shop downloads with no dialog, and the saved version 1.2.0 marks the
		// finished download.
		release.put("updateType", 1);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		SpUtils.put(app, "auto_update", true);
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		// Robolectric does not bind real services, so this binder is registered for MainActivity's
		// bindService to receive.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
				service.onBind(null));
		ReflectionHelpers.setStaticField(MainActivity.class, "updateForOnce", true);
		open(MainActivity.class, new Intent(app, MainActivity.class));
		until(() -> "1.2.0".equals(SpUtils.getString(app, "version", "")));

		// A further start offers to install (确定安装). Confirming starts an install intent with the
		// package-archive type and a file named 1.2.0.apk.
		ReflectionHelpers.setStaticField(MainActivity.class, "updateForOnce", true);
		open(MainActivity.class, new Intent(app, MainActivity.class));
		until(() -> ShadowDialog.getLatestDialog().isShowing()
				&& shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定安装"));
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("1.2.0.apk"));
	}

	@Test
	public void aFailedUpdateDownloadKeepsNoFileAndNoVersion() throws Exception {
		offerAForcedRelease();
		// Clearing the releases after the offer makes the download request fail. The dialog shows
		// the server error, and no version is saved.
		backend.server.store().list("shopReleases").clear();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
		until(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "连接服务器失败……"));
		assertEquals("", SpUtils.getString(app, "version", ""));

		// A direct download of 1.2.1 while no release is listed must also save no version; the
		// one-second sleep gives the download thread time to end.
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		((UpdateServiceInter) service.onBind(null)).down(backend.server.base() + "/shop-web/download/nordetro-1.2.1.apk", "1.2.1");
		Thread.sleep(1000);
		assertEquals("", SpUtils.getString(app, "version", ""));
		// A stream that yields 100 bytes and then throws simulates a dropped connection. With a
		// declared size of 4096, createFile must leave no 1.2.2.apk in Download.
		InputStream dropped = new SequenceInputStream(new ByteArrayInputStream(new byte[100]), new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		});
		service.createFile(4096, dropped, "1.2.2");
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Download/1.2.2.apk").exists());
	}

	@Test
	public void anEmptyCategoryListShowsNoClass() throws Exception {
		// Records whether it was hit and answers every path with an empty classOneList.
		final AtomicBoolean served = new AtomicBoolean();
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", x -> {
			served.set(true);
			byte[] reply = "[{\"status\":0,\"msg\":\"\",\"body\":{\"classOneList\":[]}}]".getBytes("UTF-8");
			x.sendResponseHeaders(200, reply.length);
			x.getResponseBody().write(reply);
			x.close();
		});
		empty.start();
		// Home loads from the Backend first. The property changes only afterwards, so only the
		// category request reaches the empty server.
		final MainActivity main = main();
		System.setProperty(OkHttpClientManager.SERVER_PROPERTY, "http://127.0.0.1:" + empty.getAddress().getPort());
		main.findViewById(R.id.radio_category).performClick();
		until(served::get);
		// The request having arrived is not enough; half a second more of idling lets the reply be
		// parsed and bound before the checks.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(main.findViewById(R.id.category_content_ll).isShown());
		// The content area stays shown while the tools column holds no children.
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.tools)).getChildCount());
		empty.stop(0);
	}

	@Test
	public void homeBlocksOpenTheirScreensAndShowFromCacheOffline() throws Exception {
		// Each home block must start its screen with the expected extra. The banner gives goods
		// 101 and the advert gives store 1. Shortcut 1 starts login while signed out. Surprise row
		// 0 gives goods 103 and recycler child 1 gives goods 101. The selections bridge gives
		// selection 1.
		MainActivity main = main();
		View banner = main.findViewById(R.id.gallery);
		AdapterView<?> gallery = (AdapterView<?>) banner;
		gallery.performItemClick(null, gallery.getSelectedItemPosition(), 0);
		assertEquals("101", next(GoodsDetailActivity.class).getStringExtra("goodsId"));
		main.findViewById(R.id.iv_adv).performClick();
		assertEquals("1", next(StoreActivity.class).getStringExtra("storeId"));
		AdapterView<?> shortcuts = (AdapterView<?>) main.findViewById(R.id.gv_main);
		tap(shortcuts, 1);
		next(LoginActivity.class);
		AdapterView<?> surprise = (AdapterView<?>) main.findViewById(R.id.home_goods);
		tap(surprise, 0);
		assertEquals("103", next(GoodsDetailActivity.class).getStringExtra("goodsId"));
		((ViewGroup) main.findViewById(R.id.home_recyclerview)).getChildAt(1).performClick();
		assertEquals("101", next(GoodsDetailActivity.class).getStringExtra("goodsId"));
		WebView selections = (WebView) main.findViewById(R.id.wv_selections);
		((HomeFragment.WebAppInterface) shadowOf(selections).getJavascriptInterface("selection")).openIndustry("1");
		assertEquals("1", next(SelectionActivity.class).getStringExtra("selectId"));
		main.findViewById(R.id.ll_search).performClick();
		next(NewSearchActivity.class);

		// Signed in as user 1, shortcut 1 opens the order list at index 2.
		NordeTroApplication.getInstance().setUserId(1);
		tap(shortcuts, 1);
		assertEquals(2, next(OrderListActivity.class).getIntExtra("index", 0));
		main.findViewById(R.id.ll_message).performClick();
		next(InsideLetterActivity.class);

		// With the server unreachable, main() still finds 智能电饭煲, so home is drawn from data kept
		// from the earlier load.
		System.setProperty(OkHttpClientManager.SERVER_PROPERTY, "http://127.0.0.1:1");
		main();
	}

	@Test
	public void categoriesListClassOneThenOpenTheResultsOfAClassThree() throws Exception {
		// The category tab lists T恤 and iv_banner opens goods 102. The view with id 1 switches to
		// a class one whose classes include 坚果. The first grid cell then opens results for class
		// 211 with from=category.
		final MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
		main.findViewById(R.id.radio_category).performClick();
		until(() -> shows(main, "T恤"));
		main.findViewById(R.id.iv_banner).performClick();
		assertEquals("102", next(GoodsDetailActivity.class).getStringExtra("goodsId"));
		main.findViewById(1).performClick();
		until(() -> shows(main, "坚果"));
		AdapterView<?> grid = find(main.findViewById(R.id.fl_category), android.widget.GridView.class);
		tap(grid, 0);
		Intent results = next(GoodsSearchListActivity.class);
		assertEquals("211", results.getStringExtra("classId"));
		assertEquals("category", results.getStringExtra("from"));
	}

	@Test
	public void searchEntryKeepsHistoryAndOpensTheKeywordResults() throws Exception {
		NewSearchActivity search = open(NewSearchActivity.class, new Intent(app, NewSearchActivity.class));
		// An empty keyword starts nothing.
		search.findViewById(R.id.btn_search).performClick();
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		((EditText) search.findViewById(R.id.et_search)).setText("坚果");
		search.findViewById(R.id.btn_search).performClick();
		Intent results = next(GoodsSearchListActivity.class);
		assertEquals("坚果", results.getStringExtra("content"));
		AdapterView<?> history = (AdapterView<?>) search.findViewById(R.id.lv_search_history);
		// The typed word is stored in history at position 1, and tapping that entry starts the
		// same search.
		assertEquals("坚果", history.getItemAtPosition(1));
		history.performItemClick(null, 1, 1);
		assertEquals("坚果", next(GoodsSearchListActivity.class).getStringExtra("content"));

		// Opening the first results intent lists 每日坚果礼盒.
		final GoodsSearchListActivity list = open(GoodsSearchListActivity.class, results);
		until(() -> shows(list, "每日坚果礼盒"));
	}

	@Test
	public void resultListSortsSwitchesPagesAndFilters() throws Exception {
		// Goods 105 at 9.90 and thirty goods 200 to 229 at 500.00 are added. Class 1 then has more
		// than one page of 30, and the pull ends with 229.
		addGoods(105, 111, "9.90");
		for (int i = 0; i < 30; i++) {
			addGoods(200 + i, 121, "500.00");
		}
		final GoodsSearchListActivity list = open(GoodsSearchListActivity.class,
				new Intent(app, GoodsSearchListActivity.class).putExtra("classId", "1").putExtra("from", "category"));
		PullToRefreshListView view = (PullToRefreshListView) list.findViewById(R.id.lv_search_result);
		// The adapter and the list's refresh listener are read by reflection, so rows can be
		// inspected and a pull triggered without gestures.
		final GoodsSearchResltAdapter adapter = (GoodsSearchResltAdapter) ReflectionHelpers.getField(list, "adapter");
		until(() -> adapter.goodsList.size() == 30);
		assertEquals("101", adapter.goodsList.get(0).goodsId + "");
		((PullToRefreshBase.OnRefreshListener<android.widget.ListView>) ReflectionHelpers.getField(view,
				"mOnRefreshListener")).onRefresh(view);
		until(() -> adapter.goodsList.size() > 30);
		assertEquals("229", adapter.goodsList.get(adapter.goodsList.size() - 1).goodsId + "");

		// Sorting by price reloads a first page of 30 with the cheapest, 105, at the top. After
		// the layout switch, ll_item1 of row 0 opens 105.
		list.findViewById(R.id.rb_price).performClick();
		until(() -> adapter.goodsList.size() == 30);
		assertEquals("105", adapter.goodsList.get(0).goodsId + "");
		list.findViewById(R.id.btn_switch).performClick();
		until(() -> shows(list, "纯棉短袖T恤"));
		adapter.getView(0, null, view.getRefreshableView()).findViewById(R.id.ll_item1).performClick();
		assertEquals("105", next(GoodsDetailActivity.class).getStringExtra("goodsId"));

		list.findViewById(R.id.btn_filtrate).performClick();
		SearchFiltrateActivity filter = open(SearchFiltrateActivity.class, next(SearchFiltrateActivity.class));
		((EditText) filter.findViewById(R.id.et_begin)).setText("50");
		((EditText) filter.findViewById(R.id.et_end)).setText("200");
		Spinner brand = (Spinner) filter.findViewById(R.id.sp_brand);
		for (int i = 0; i < brand.getCount(); i++) {
			if ("棉语".equals(brand.getItemAtPosition(i))) {
				brand.setSelection(i);
			}
		}
		filter.findViewById(R.id.btn_sure).performClick();
		assertTrue(filter.isFinishing());
		Intent back = next(GoodsSearchListActivity.class);
		// The filter starts the list again instead of building a new one, so onNewIntent is called
		// directly. Only goods 101 then matches.
		ReflectionHelpers.callInstanceMethod(list, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, back));
		until(() -> adapter.goodsList.size() == 1);
		assertEquals("101", adapter.goodsList.get(0).goodsId + "");
	}

	@Test
	public void aSortChosenWhileTheNextPageLoadsDropsThatPage() throws Exception {
		// A pull starts and a price sort is chosen before its page lands. After the sorted first
		// page and another pull, every goods id must be distinct, so no page from the old order
		// was mixed in.
		for (int i = 0; i < 30; i++) {
			addGoods(200 + i, 121, "500.00");
		}
		final GoodsSearchListActivity list = open(GoodsSearchListActivity.class,
				new Intent(app, GoodsSearchListActivity.class).putExtra("classId", "1").putExtra("from", "category"));
		PullToRefreshListView view = (PullToRefreshListView) list.findViewById(R.id.lv_search_result);
		PullToRefreshBase.OnRefreshListener<android.widget.ListView> pull = ReflectionHelpers.getField(view, "mOnRefreshListener");
		final GoodsSearchResltAdapter adapter = (GoodsSearchResltAdapter) ReflectionHelpers.getField(list, "adapter");
		until(() -> adapter.goodsList.size() == 30);
		pull.onRefresh(view);
		list.findViewById(R.id.rb_price).performClick();
		until(() -> adapter.goodsList.size() == 30);
		pull.onRefresh(view);
		until(() -> adapter.goodsList.size() > 30);
		assertEquals(adapter.goodsList.size(), adapter.goodsList.stream().map(g -> g.goodsId).distinct().count());
	}

	@Test
	public void keywordAndSameClassResultsListGoodsThatOpenDetail() throws Exception {
		// as the orphan SearchActivity starts it
		final SearchResultsActivity found = open(SearchResultsActivity.class, new Intent(app, SearchResultsActivity.class)
				.putExtra("keywords", "连衣裙").putExtra("command", "doSearch")
				.putExtra("url", "http://app.shop.example:9080/cct-shop-web/goodsController/doSearch.do"));
		// The keyword results list 碎花连衣裙.
		until(() -> shows(found, "碎花连衣裙"));

		// Goods 105 in class 211 joins the results opened by the similar button on surprise row 0.
		addGoods(105, 211, "199.00");
		MainActivity main = main();
		AdapterView<?> surprise = (AdapterView<?>) main.findViewById(R.id.home_goods);
		surprise.getAdapter().getView(0, null, surprise).findViewById(R.id.btn_simlar).performClick();
		final SearchResultsActivity results = open(SearchResultsActivity.class, next(SearchResultsActivity.class));
		until(() -> shows(results, "碎花连衣裙"));
		GoodsSearchResltAdapter rows = (GoodsSearchResltAdapter) ((android.widget.HeaderViewListAdapter) ((PullToRefreshListView)
				results.findViewById(R.id.lv_results)).getRefreshableView().getAdapter()).getWrappedAdapter();
		// The loop finds 105's row, whose click must open its detail. The adapter is unwrapped
		// from the header wrapper, so row is a data index.
		int row = 0;
		while (!"105".equals(rows.goodsList.get(row).goodsId + "")) {
			row++;
		}
		rows.getView(row, null, null).performClick();
		assertEquals("105", next(GoodsDetailActivity.class).getStringExtra("goodsId"));
	}

	@Test
	public void storeHomeLoadsItsPageAndItsBridgeOpensClassesChatAndLogin() throws Exception {
		// Store 1 loads with userId=0 and devType=2 in its URL. While signed out, both callMan and
		// login start the login screen.
		final StoreActivity store = open(StoreActivity.class, new Intent(app, StoreActivity.class).putExtra("storeId", "1"));
		final WebView page = (WebView) store.findViewById(R.id.wb_store);
		until(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("storeId=1&userId=0&devType=2"));
		StoreActivity.WebAppInterface bridge = (StoreActivity.WebAppInterface) shadowOf(page).getJavascriptInterface("store");
		bridge.callMan("2");
		next(LoginActivity.class);
		bridge.login();
		Intent login = next(LoginActivity.class);
		// After a login result with user 1 set, the page reloads with userId=1, and callMan opens
		// chat with friend 2.
		NordeTroApplication.getInstance().setUserId(1);
		shadowOf(store).receiveResult(login, Activity.RESULT_OK, null);
		until(() -> shadowOf(page).getLastLoadedUrl().contains("userId=1"));
		bridge.callMan("2");
		assertEquals("2", next(ChatActivity.class).getStringExtra("friendId"));
		bridge.openGoodsInfo("102");
		assertEquals("102", next(GoodsDetailActivity.class).getStringExtra("goodsId"));

		// The store's class list shows 连衣裙, and its first row opens results for class 111.
		bridge.openStoreClass("1");
		final StoreCategoryActivity classes = open(StoreCategoryActivity.class, next(StoreCategoryActivity.class));
		until(() -> shows(classes, "连衣裙"));
		AdapterView<?> rows = (AdapterView<?>) classes.findViewById(R.id.lv_category);
		rows.getAdapter().getView(0, null, rows).performClick();
		assertEquals("111", next(GoodsSearchListActivity.class).getStringExtra("classId"));
	}

	@Test
	public void selectionGoodsAndTheStreetOpenGoodsAndStores() throws Exception {
		// Cell 1 of selection 1's grid is goods 102.
		final SelectionActivity selection = open(SelectionActivity.class,
				new Intent(app, SelectionActivity.class).putExtra("selectId", "1"));
		until(() -> shows(selection, "碎花连衣裙"));
		tap((AdapterView<?>) selection.findViewById(R.id.gv_selections_goods), 1);
		assertEquals("102", next(GoodsDetailActivity.class).getStringExtra("goodsId"));

		MainActivity main = main();
		// The street bridge opens StreetActivity. Its page URL ends with devType=2 appended, and
		// its bridge opens store 1.
		WebView street = (WebView) main.findViewById(R.id.wv_street);
		((HomeFragment.WebAppInterface) shadowOf(street).getJavascriptInterface("street")).openTrade(
				"http://app.shop.example:9080/cct-shop-web/static/html/street/street.html?streetId=1");
		Intent intent = next(StreetActivity.class);
		StreetActivity streetPage = open(StreetActivity.class, intent);
		WebView web = (WebView) streetPage.findViewById(R.id.wb_street);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("streetId=1&devType=2"));
		StreetActivity.WebAppInterface bridge = (StreetActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("store");
		bridge.openStore("1");
		assertEquals("1", next(StoreActivity.class).getStringExtra("storeId"));
	}

	@Test
	public void selectionPagesForThePartnerListAndAnUnknownSelectionFails() throws Exception {
		// Page 1 of selection 1 has one goods, 102, while selection 99 gives a nonzero status.
		PtrGoodsList page = new GetSelectGoodsList().request("1", 1, 30);
		assertEquals(0, page.status);
		assertEquals(1, page.body.goodsList.size());
		assertEquals("102", page.body.goodsList.get(0).goodsId);
		assertNotEquals(0, new GetSelectGoodsList().request("99", 0, 30).status);
	}

	@Test
	public void aScannedItemCodeOpensTheGoods() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.ll_scanner).performClick();
		Intent scan = next(CodeScannerActivity.class);
		CodeScannerActivity scanner = open(CodeScannerActivity.class, scan);
		// surfaceCreated is called by hand to open the camera. The preview is then set to 200 by
		// 200 to match the frame built below.
		scanner.surfaceCreated(((android.view.SurfaceView) scanner.findViewById(R.id.sv_preview)).getHolder());
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(200, 200);
		camera.setParameters(parameters);
		BitMatrix code = new QRCodeWriter().encode("http://www.shop.example/item/goods-103.html", BarcodeFormat.QR_CODE, 200, 200);
		// The frame has the default preview layout: 200*200 luminance bytes followed by half as
		// many chroma bytes, 60000 in all. Only the luminance plane is filled, with 0 for set
		// modules and 255 elsewhere.
		byte[] frame = new byte[200 * 200 * 3 / 2];
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				frame[y * 200 + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		// One frame decodes and finishes the scanner. Its result, fed back to main, starts
		// IntentActivity, which opens goods 103.
		scanner.onPreviewFrame(frame, camera);
		assertTrue(scanner.isFinishing());
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		open(IntentActivity.class, next(IntentActivity.class));
		assertEquals("103", next(GoodsDetailActivity.class).getStringExtra("goodsId"));
	}

	@Test
	public void deepLinksOpenRegisterScreensOrSayTheLinkIsForeign() throws Exception {
		// Register links under shop-web and cct-pifa-web go to the retail and wholesale register
		// screens, each with inviter 2 taken from after the @.
		open(IntentActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://app.shop.example:9080/shop-web/static/html/user/register.html?@2")));
		assertEquals(2, next(RegisterActivity.class).getIntExtra("inviteUserId", 0));
		open(IntentActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://app.shop.example:9080/cct-pifa-web/static/html/user/register.html?@2")));
		assertEquals(2, next(WholsaleRegisterActivity.class).getIntExtra("inviteUserId", 0));
		// Item links from two hosts are opened.
		open(IntentActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example/item-101.html?from=a-b")));
		open(IntentActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://pifa.shop.example/item-101.html?from=a-b")));
		// A result extra that is not a site link shows 不是站内商品.
		Activity foreign = open(IntentActivity.class, new Intent(app, IntentActivity.class).putExtra("result", "hello"));
		assertTrue(shows(foreign, "不是站内商品"));
	}
}
