/*
 * Exercises the goods detail page, the cart tab of MainActivity, order confirmation, favourites
 * and browsing history through Robolectric, against the BackendServer the Backend rule starts for
 * each test. Screens open through open() or detail(), and clicks go through click(), which idles
 * the main looper. Screens.until waits for an asynchronous condition, and Screens.started returns
 * the intent for an expected activity. Tests log in as user 1 where a member is needed and
 * otherwise run as a guest, then read the server's Store to check what requests changed.
 */
package com.nordetro.client;

import static com.nordetro.client.Screens.started;
import static com.nordetro.client.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.nordetro.client.activity.ChatActivity;
import com.nordetro.client.activity.FavoritesAndHistoryActivity;
import com.nordetro.client.activity.GoodsDetailActivity;
import com.nordetro.client.activity.HistoryActivity;
import com.nordetro.client.activity.LoginActivity;
import com.nordetro.client.activity.OrderConfirmActivity;
import com.nordetro.client.activity.StoreActivity;
import com.nordetro.client.activity.StoreCategoryActivity;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.CartGoodsInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Works from any root view, so it serves dialog decor views as well as activities.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T open(Class<T> type, String key, String value) {
		// An explicit intent to the class; with a null key the screen opens with no extras, as the
		// favourites and history tests use it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		if (key != null) {
			intent.putExtra(key, value);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The goods detail of goodsId, once page one shows it. */
	GoodsDetailActivity detail(String goodsId) throws Exception {
		final GoodsDetailActivity a = open(GoodsDetailActivity.class, "goodsId", goodsId);
		// Page one counts as loaded once the price text starts with the currency sign.
		until(() -> text(a.getWindow().getDecorView(), R.id.tv_goods_price).startsWith("￥"));
		return a;
	}

	static Dialog dialogWith(final String message) throws Exception {
		// Waits for a showing dialog whose android.R.id.message text equals the given message; the
		// null check on that view skips dialogs without one, such as the spec dialog, where text()
		// would throw.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
				&& message.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message)));
		return ShadowDialog.getLatestDialog();
	}

	static void swipeUp(View pager) {
		// Drags from 90% of the pager's height up to 20% in ten steps of 7%, 10 ms apart, and
		// releases at 110 ms; idling the looper for a second lets any page animation settle.
		long t = SystemClock.uptimeMillis();
		float x = pager.getWidth() / 2f;
		int h = pager.getHeight();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * 0.9f, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, h * (0.9f - i * 0.07f), 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, h * 0.2f, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void detailPageOneShowsGoodsCommentsAndLikesAndPageTwoItsHtml() throws Exception {
		NordeTroApplication.getInstance().setUserId(1);
		GoodsDetailActivity a = detail("101");
		View v = a.getWindow().getDecorView();
		assertEquals("￥59.00", text(v, R.id.tv_goods_price));
		assertEquals("纯棉短袖T恤", text(v, R.id.tv_goods_title));
		assertEquals("1/2", text(v, R.id.tv_index));
		assertEquals("50%", text(v, R.id.tv_percent_comment));
		assertEquals("促销: 全店满199减20", text(v, R.id.tv_promotion_info));
		LinearLayout comments = (LinearLayout) v.findViewById(R.id.ll_comment_list);
		assertEquals(2, comments.getChildCount());
		assertEquals("洗了一次有点缩水", text(comments.getChildAt(0), R.id.tv_comment));
		assertEquals(5, ((ViewGroup) comments.getChildAt(1).findViewById(R.id.ll_stars)).getChildCount());
		assertEquals("已选 白色、M  1件", text(v, R.id.tv_spec));
		assertEquals("收藏", text(v, R.id.btn_collection));
		AdapterView<?> likes = (AdapterView<?>) v.findViewById(R.id.gv_recommend_goods);
		assertTrue(likes.getAdapter().getCount() > 1); // 同店的排在前面
		likes.performItemClick(likes.getAdapter().getView(0, null, likes), 0, 0);
		// Clicking the first recommended goods opens another detail, for goods 102.
		assertEquals("102", started(a, GoodsDetailActivity.class).getStringExtra("goodsId"));
		// 第一页滚到底后继续上拉，翻到第二页：图文详情
		View scroll = v.findViewById(R.id.sv_goodsdetailone);
		// The first swipe only scrolls page one's scroll view; the pager stays on page 0 until
		// that view is at its bottom.
		swipeUp(a.viewPager);
		assertEquals(0, a.viewPager.getCurrentItem());
		assertTrue(scroll.getScrollY() > 0);
		// ScrollView clamps the far target to its bottom, so the next swipe turns the pager to
		// page 1.
		scroll.scrollTo(0, 100000);
		swipeUp(a.viewPager);
		assertEquals(1, a.viewPager.getCurrentItem());
		final WebView body = (WebView) v.findViewById(R.id.wv_goods_body);
		// Page two loads the goods body into the WebView asynchronously, so the test waits for
		// loadDataWithBaseURL before checking its content.
		until(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("goods101"));
		// 浏览记录
		assertEquals(101, backend.server.store().list("browseHistory").getJSONObject(2).getIntValue("goodsId"));
	}

	@Test
	public void offlineDetailOffersARetry() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the current network info so it can be restored before the retry.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the detail shows the offline dialog instead of loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		GoodsDetailActivity a = open(GoodsDetailActivity.class, "goodsId", "103");
		Dialog offline = dialogWith("很抱歉，请检查您的网络");
		shadowOf(cm).setActiveNetworkInfo(network);
		// button3 is the dialog's neutral button; pressing it once the network is back loads goods
		// 103.
		click(offline.getWindow().getDecorView(), android.R.id.button3);
		until(() -> text(a.getWindow().getDecorView(), R.id.tv_goods_price).equals("￥88.00"));
	}

	@Test
	public void favouriteWhileTheDetailIsOffline() throws Exception {
		NordeTroApplication.getInstance().setUserId(1);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		final View v = open(GoodsDetailActivity.class, "goodsId", "103").getWindow().getDecorView();
		dialogWith("很抱歉，请检查您的网络");
		// Favouriting still works on a detail that never loaded, and buying afterwards must not
		// throw.
		click(v, R.id.btn_collection);
		until(() -> text(v, R.id.btn_collection).equals("取消收藏"));
		click(v, R.id.btn_purchase);
	}

	@Test
	public void leavingTheDetailBeforeItLoadsIsQuiet() throws Exception {
		CountDownLatch busy = new CountDownLatch(1);
		// Blocks AsyncTask's serial executor with a task waiting on the latch, so any AsyncTask
		// the detail starts is queued and can only run after the activity is destroyed.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		Robolectric.buildActivity(GoodsDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				GoodsDetailActivity.class).putExtra("goodsId", "101")).setup().pause().stop().destroy();
		// Releasing the latch lets the queued work finish against a destroyed activity; the test
		// passes if the following second of looper idling raises nothing.
		busy.countDown();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void unknownGoodsShowsTheEmptyPage() throws Exception {
		final GoodsDetailActivity a = open(GoodsDetailActivity.class, "goodsId", "999");
		// An id the server has no goods for leaves the empty layout visible and the share button
		// gone.
		until(() -> a.empty_layout.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.share_goods.getVisibility());
	}
	/** The order confirm screen opened with what the caller put, once it shows the settlement. */
	String confirm(Intent intent) throws Exception {
		final Activity a = Robolectric.buildActivity(OrderConfirmActivity.class, intent).setup().get();
		// The settlement line starts with its count once the confirm screen's request has
		// answered.
		until(() -> text(a.getWindow().getDecorView(), R.id.order_goodsprice).startsWith("共"));
		return text(a.getWindow().getDecorView(), R.id.order_goodsprice);
	}

	/**
	 * Returns the root so lookups can follow on it; idling runs what the click posted.
	 */
	View click(View root, int id) {
		root.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		return root;
	}

	@Test
	public void specDialogSwitchesTheSkuCountsAndAddsToCart() throws Exception {
		NordeTroApplication.getInstance().setUserId(1);
		GoodsDetailActivity a = detail("101");
		final View v = a.getWindow().getDecorView();
		click(v, R.id.tv_spec);
		final View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ViewGroup specs = (ViewGroup) dlg.findViewById(R.id.ll_spec);
		// Clicking the second value of the first spec group switches the SKU, and the detail's
		// spec line is awaited because it updates asynchronously.
		assertEquals("颜色", text(specs.getChildAt(0), R.id.tv_specName));
		((ViewGroup) specs.getChildAt(0).findViewById(R.id.rg_specValues)).getChildAt(1).performClick();
		until(() -> text(v, R.id.tv_spec).equals("已选 黑色、M  1件"));
		// The plus button updates the count in the detail and in the dialog right away, with no
		// waiting.
		click(dlg, R.id.ib_count_plus);
		assertEquals("已选 黑色、M  2件", text(v, R.id.tv_spec));
		assertEquals("已选 黑色、M  2件", text(dlg, R.id.tv_goods_spec));
		click(dlg, R.id.btn_addto_cart);
		Dialog added = dialogWith("添加成功,在购物车等亲~");
		// 黑色 M (1014) was in the cart twice already
		assertEquals(4, backend.server.store().list("carts").getJSONObject(0).getIntValue("count"));
		// button2 is the success dialog's negative button; it opens the cart tab of MainActivity
		// with where set to goodsdetail.
		click(added.getWindow().getDecorView(), android.R.id.button2);
		assertEquals("goodsdetail", started(a, MainActivity.class).getStringExtra("where"));
	}

	@Test
	public void addToCartAddsALineOrSendsTheGuestToLogin() throws Exception {
		GoodsDetailActivity a = detail("104");
		View v = a.getWindow().getDecorView();
		click(v, R.id.btn_addToCart);
		// A guest's add goes to login, carrying the goods id and flag true.
		Intent login = started(a, LoginActivity.class);
		assertEquals("104", login.getStringExtra("goodsId"));
		assertTrue(login.getBooleanExtra("flag", false));
		// 登录后加入购物车
		Activity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) l.findViewById(R.id.user_name)).setText("demo");
		((EditText) l.findViewById(R.id.password)).setText("123456");
		click(l.getWindow().getDecorView(), R.id.login_but);
		final JSONArray carts = backend.server.store().list("carts");
		// Logging in finishes the pending add without another click: a third cart line appears
		// with spec id 1041.
		until(() -> carts.size() == 3);
		assertEquals(1041, carts.getJSONObject(2).getIntValue("specId"));
		click(v, R.id.btn_addToCart);
		dialogWith("添加成功,在购物车等亲~");
		// A second add of the same spec raises that line's count to 2 instead of adding a line.
		assertEquals(2, carts.getJSONObject(2).getIntValue("count"));
		// 浮层里输入的数量超过库存：提示服务端的原因
		click(v, R.id.tv_spec);
		View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) dlg.findViewById(R.id.et_count)).setText("30");
		// A count typed in the dialog shows in the detail's spec line at once.
		assertEquals("已选 4L  30件", text(v, R.id.tv_spec));
		click(dlg, R.id.btn_addto_cart);
		until(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
		// The refused add leaves the line's count unchanged at 2.
		assertEquals(2, carts.getJSONObject(2).getIntValue("count"));
	}

	@Test
	public void buyNowConfirmsTheGoodsAndCount() throws Exception {
		NordeTroApplication.getInstance().setUserId(1);
		GoodsDetailActivity a = detail("103");
		click(a.getWindow().getDecorView(), R.id.btn_purchase);
		Intent intent = started(a, OrderConfirmActivity.class);
		CartGoodsInfo info = (CartGoodsInfo) intent.getSerializableExtra("CartGoodsInfo");
		// Buy now passes a CartGoodsInfo extra whose first order list belongs to store 2.
		assertEquals(2, info.getOrderListes().get(0).getStoreId());
		assertEquals("共1件,￥96.00", confirm(intent)); // 含运费8元
		// 规格浮层里的立即购买带上选的数量
		View v = a.getWindow().getDecorView();
		click(v, R.id.tv_spec);
		View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		click(dlg, R.id.ib_count_plus);
		click(dlg, R.id.btn_purchase);
		info = (CartGoodsInfo) started(a, OrderConfirmActivity.class).getSerializableExtra("CartGoodsInfo");
		// Buying from the spec dialog after one press of plus sends count 2 instead of 1.
		assertEquals(2, info.getOrderListes().get(0).getGoodsListes().get(0).getGoodsCount());
	}

	@Test
	public void favouriteAndUnfavourite() throws Exception {
		NordeTroApplication.getInstance().setUserId(1);
		final View v = detail("101").getWindow().getDecorView();
		// The count taken before the click makes the check hold whatever favourites the data
		// starts with.
		int before = backend.server.store().list("favorites").size();
		click(v, R.id.btn_collection);
		until(() -> text(v, R.id.btn_collection).equals("取消收藏"));
		assertEquals(before + 1, backend.server.store().list("favorites").size());
		click(v, R.id.btn_collection);
		until(() -> text(v, R.id.btn_collection).equals("收藏"));
		assertEquals(before, backend.server.store().list("favorites").size());
	}

	@Test
	public void storeChatAndShareLeaveTheDetail() throws Exception {
		GoodsDetailActivity a = detail("103");
		View v = a.getWindow().getDecorView();
		click(v, R.id.btn_enter_store);
		// Both store screens receive the store id as a string extra.
		assertEquals("2", started(a, StoreActivity.class).getStringExtra("storeId"));
		click(v, R.id.btn_shop_category);
		assertEquals("2", started(a, StoreCategoryActivity.class).getStringExtra("storeId"));
		click(v, R.id.rl_contact);
		// Contacting the store as a guest goes to login; once user 1 is logged in, the same button
		// opens the chat with the store's id as friendId.
		started(a, LoginActivity.class);
		NordeTroApplication.getInstance().setUserId(1);
		click(v, R.id.rl_contact);
		assertEquals("2", started(a, ChatActivity.class).getStringExtra("friendId"));
		click(v, R.id.share_goods);
		// The share button starts a chooser; the shared text is in its wrapped EXTRA_INTENT and
		// joins the goods name with a product page address.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("每日坚果礼盒http://app.store.example:9080/cct-shop-web/static/html/productDetail/product-detail.html?goodsId=103",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** The cart tab as the goods detail's "去购物车结算" opens it. */
	Activity cart() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("where", "goodsdetail");
		final Activity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The cart tab is ready once its store container has at least one child.
		until(() -> ((ViewGroup) a.findViewById(R.id.ll_content)).getChildCount() > 0);
		return a;
	}

	@Test
	public void cartGroupsByStoreTotalsTheTicksAndSettles() throws Exception {
		NordeTroApplication.getInstance().setUserId(1);
		Activity a = cart();
		View v = a.getWindow().getDecorView();
		ViewGroup stores = (ViewGroup) v.findViewById(R.id.ll_content);
		assertEquals(2, stores.getChildCount());
		assertEquals("零食小铺", text(stores.getChildAt(1), R.id.tv_store_name));
		// Ticking all totals every line at 206.00; unticking the first store leaves the second
		// store's 88.00, so the first store's lines come to 118.00.
		click(v, R.id.check_layout);
		assertEquals("￥206.00", text(v, R.id.shopcar_all_price));
		click(stores.getChildAt(0), R.id.cb_store);
		assertEquals("￥88.00", text(v, R.id.shopcar_all_price));
		click(stores.getChildAt(0), R.id.cb_store);
		click(v, R.id.shopcar_commit_bt);
		Intent intent = started(a, OrderConfirmActivity.class);
		// ifCart 1 marks the order as coming from the cart.
		assertEquals(1, intent.getIntExtra("ifCart", 0));
		assertEquals("共3件,￥222.00", confirm(intent)); // 两家店各运费8元
	}

	@Test
	public void editingTheCartDeletesTheTickedLines() throws Exception {
		NordeTroApplication.getInstance().setUserId(1);
		View v = cart().getWindow().getDecorView();
		// tv_right toggles edit mode, which turns the commit button into delete; toggling again at
		// the end brings the settle text back.
		click(v, R.id.tv_right);
		assertEquals("删除", text(v, R.id.shopcar_commit_bt));
		ViewGroup stores = (ViewGroup) v.findViewById(R.id.ll_content);
		click(stores.getChildAt(1), R.id.cb_store);
		click(v, R.id.shopcar_commit_bt);
		// Deleting the ticked second store removes its lines on the server, leaving one cart line.
		until(() -> stores.getChildCount() == 1);
		assertEquals(1, backend.server.store().list("carts").size());
		click(v, R.id.check_layout);
		click(v, R.id.shopcar_commit_bt);
		until(() -> backend.server.store().list("carts").isEmpty());
		assertEquals(View.GONE, v.findViewById(R.id.layout_shopcart).getVisibility());
		// Once the cart is empty, the cart list is hidden and the no-data layout is shown.
		assertTrue(v.findViewById(R.id.layout_nodata_shop).isShown());
		click(v, R.id.tv_right);
		assertEquals("结算", text(v, R.id.shopcar_commit_bt));
	}

	@Test
	public void cartOfAGuestAsksToLogIn() throws Exception {
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View v = a.getWindow().getDecorView();
		// Idling once lets the main screen finish its startup work before the cart tab is chosen.
		ShadowLooper.idleMainLooper();
		click(v, R.id.radio_cart);
		// A guest's cart tab shows the no-data layout, whose login button opens LoginActivity.
		click(v.findViewById(R.id.layout_nodata_shop), R.id.bt_login);
		started(a, LoginActivity.class);
	}

	@Test
	public void favouritesShowGoodsAndStoresTabs() throws Exception {
		NordeTroApplication.getInstance().setUserId(1);
		final FavoritesAndHistoryActivity a = open(FavoritesAndHistoryActivity.class, null, null);
		final View v = a.getWindow().getDecorView();
		final AdapterView<?> goods = (AdapterView<?>) v.findViewById(R.id.gv_favorites);
		until(() -> goods.getAdapter() != null);
		assertEquals(1, goods.getAdapter().getCount());
		// performItemClick with a null view still reaches the item listener, which opens the
		// favourite goods 102.
		goods.performItemClick(null, 0, 0);
		assertEquals("102", started(a, GoodsDetailActivity.class).getStringExtra("goodsId"));
		click(v, R.id.btn_stores);
		AdapterView<?> stores = (AdapterView<?>) v.findViewById(R.id.lv_stores);
		// Switching to the stores tab hides the goods grid.
		assertEquals(View.GONE, goods.getVisibility());
		assertEquals("零食小铺", text(stores.getAdapter().getView(0, null, stores), R.id.tv_store_name));
		stores.performItemClick(null, 0, 0);
		assertEquals("2", started(a, StoreActivity.class).getStringExtra("storeId"));
		click(v, R.id.btn_history);
		started(a, HistoryActivity.class);
	}

	@Test
	public void aStoresTabWithNoStoresHidesTheGoods() throws Exception {
		NordeTroApplication.getInstance().setUserId(1);
		// Removes the first favourite from the Store before the screen loads; switching to stores
		// must still hide the goods grid.
		backend.server.store().list("favorites").remove(0);
		final FavoritesAndHistoryActivity a = open(FavoritesAndHistoryActivity.class, null, null);
		final View v = a.getWindow().getDecorView();
		final AdapterView<?> goods = (AdapterView<?>) v.findViewById(R.id.gv_favorites);
		until(() -> goods.getAdapter() != null);
		click(v, R.id.btn_stores);
		assertEquals(View.GONE, goods.getVisibility());
	}

	@Test
	public void historyListsTheLatestFirstAndOpensTheGoods() throws Exception {
		NordeTroApplication.getInstance().setUserId(1);
		final HistoryActivity a = open(HistoryActivity.class, null, null);
		final AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gv_goods_history);
		until(() -> grid.getAdapter() != null);
		// User 1 has two history entries, the newest first, so index 0 opens goods 102.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals("102", started(a, GoodsDetailActivity.class).getStringExtra("goodsId"));
	}
}
