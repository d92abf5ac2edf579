/*
 * Drives the wholesale seller screens under Robolectric against the HTTP server held by the
 * Backend rule. Each test sets the signed-in user id, builds an activity and pumps the main looper
 * while replies arrive. It then clicks rows and buttons and checks both the list contents and the
 * records in the rule's store. The helpers share one pattern: open sets the user and idles, until
 * polls a condition for about ten seconds, and toast waits for a given toast text. Some tests
 * point OkHttpClientManager's server property at a dead port or a private HttpServer to reach the
 * failure branches.
 */
package com.nordetro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordetro.client.activity.wholesale.PartnerDistributionGoodsActivity;
import com.nordetro.client.activity.wholesale.PartnerEvaluateManageActivity;
import com.nordetro.client.activity.wholesale.PartnerOnOfferActivity;
import com.nordetro.client.activity.wholesale.PartnerOrderManagerActivity;
import com.nordetro.client.activity.wholesale.PartnerProductManagerActivity;
import com.nordetro.client.activity.wholesale.PartnerPurchaseActivity;
import com.nordetro.client.activity.wholesale.PartnerShop;
import com.nordetro.client.activity.wholesale.PartnerStorageActivity;
import com.nordetro.client.activity.wholesale.PublicGoodsListActivity;
import com.nordetro.client.activity.wholesale.RefundOrderListActivity;
import com.nordetro.client.activity.wholesale.Shippingone;
import com.nordetro.client.activity.wholesale.Shippingtwo;
import com.nordetro.client.activity.wholesale.WholesaleGoodsDetailActivity;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.netWork.GetWhosaleGoodsList;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/** The seller's side of wholesale: the seller (userId 2) owns stores 1 and 2; demo (1) buys and resells. */
@RunWith(RobolectricTestRunner.class)
public class PartnerTest {
	/**
	 * JUnit builds a new test instance, and so a new Backend, for each test method, so store edits
	 * made by one test are not seen by the next.
	 */
	@Rule
	public Backend backend = new Backend();

	/**
	 * The user is set before the build so the activity's first requests already go out as that
	 * user. setup() runs the lifecycle through resume, and idle() then lets the first replies
	 * land. A null intent becomes an empty Intent.
	 */
	private <T extends Activity> T open(Class<T> type, int userId, Intent intent) throws Exception {
		NordeTroApplication.getInstance().setUserId(userId);
		T activity = Robolectric.buildActivity(type, intent == null ? new Intent() : intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Pumps the main looper ten times, 50 ms apart, for about half a second. It is used where
	 * nothing new should appear, so there is no condition to wait on.
	 */
	private static void idle() throws Exception {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Polls up to 200 times at 50 ms, about ten seconds, and stops as soon as the condition holds.
	 * The sleep lets network threads finish, and idling runs the callbacks they posted. The final
	 * assertTrue turns a timeout into a failure instead of letting the test fall through.
	 */
	private static void until(Callable<Boolean> shown) throws Exception {
		for (int i = 0; i < 200 && !shown.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(shown.call());
	}

	/**
	 * Compares only against the latest toast. Where the same text is expected again,
	 * ShadowToast.reset() is called first so that an old toast cannot satisfy the wait.
	 */
	private static void toast(String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Layouts use either a PullToRefreshListView or a plain ListView; the former is unwrapped to
	 * its inner ListView so the row helpers work on both.
	 */
	private static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/**
	 * Counts data rows only, because a pull-to-refresh list adds header views to its adapter. For
	 * example, an adapter count of 5 with 1 header and 0 footers gives 4.
	 */
	private static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/**
	 * Position is a data index, and the header count is added so that 0 means the first real item.
	 * Passing a null convertView binds a fresh row, so clicks on it reach the listeners the
	 * adapter sets.
	 */
	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Wholesale orders are keyed by orderId and every other collection used here by goodsId. Tests
	 * change the returned record in place to alter what the server reports next.
	 */
	private JSONObject ws(String name, Object id) {
		return backend.server.store().find(name, name.equals("wsOrders") ? "orderId" : "goodsId", id);
	}

	/**
	 * Takes alternating keys and values. Integer values become int extras, and every other value
	 * is cast to String. An odd argument count or another value type therefore throws.
	 */
	private static Intent extras(Object... kv) {
		Intent intent = new Intent();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof Integer) {
				intent.putExtra((String) kv[i], (Integer) kv[i + 1]);
			} else {
				intent.putExtra((String) kv[i], (String) kv[i + 1]);
			}
		}
		return intent;
	}

	@Test
	public void shopPageLeadsToStoreListsAndGoodsThatCanBeResold() throws Exception {
		PartnerShop shop = open(PartnerShop.class, 1, extras("storeId", "1", "type", 2));
		until(() -> String.valueOf(shadowOf((android.webkit.WebView) shop.findViewById(R.id.partnershop_wv))
				.getLastLoadedUrl()).endsWith("/pages/store.html?storeId=1&devType=2"));
		// The bridge registered as goods is called by reflection, the way the page script would
		// call it.
		Object bridge = shadowOf((android.webkit.WebView) shop.findViewById(R.id.partnershop_wv)).getJavascriptInterface("goods");
		Method clickMore = bridge.getClass().getMethod("clickMore", String.class, int.class);
		clickMore.invoke(bridge, "1", 5);
		Intent more = shadowOf(shop).getNextStartedActivity();
		PublicGoodsListActivity all = open(PublicGoodsListActivity.class, 1, more);
		until(() -> rows(list(all, R.id.lv_goods_list)) == 3);
		// Reselling goods 502 adds one entry to wsDistributed. The expected count of 2 includes
		// the one entry that the resale test below starts from.
		bridge.getClass().getMethod("openGoodsInfo", String.class).invoke(bridge, "502");
		WholesaleGoodsDetailActivity detail = open(WholesaleGoodsDetailActivity.class, 1,
				shadowOf(shop).getNextStartedActivity());
		// Waits for the detail to load before clicking, so the sell button acts on loaded goods.
		until(() -> detail.findViewById(R.id.empty_layout).getVisibility() == View.GONE);
		detail.findViewById(R.id.btn_sell).performClick();
		toast("代销成功");
		assertEquals(2, backend.server.store().list("wsDistributed").size());
	}

	@Test
	public void storeListsByTypeOfPartnerGoods() throws Exception {
		// Store 1's recommended list gives one row, and the hot list without a store id gives two.
		PublicGoodsListActivity recommended = open(PublicGoodsListActivity.class, 0,
				extras("type_product", 2, "type_who", 2, "store_id", "1"));
		until(() -> rows(list(recommended, R.id.lv_goods_list)) == 1);
		PublicGoodsListActivity hot = open(PublicGoodsListActivity.class, 0, extras("type_product", 3, "type_who", 2));
		until(() -> rows(list(hot, R.id.lv_goods_list)) == 2);
	}

	@Test
	public void overviewCountsAndLeadsToIllegalGoods() throws Exception {
		// The expected counts are 4 on offer, 2 audited and 1 illegal. Setting goods 501 to state
		// 3 and pressing refresh brings on offer down to 3, so the counts are fetched again on
		// refresh.
		PartnerProductManagerActivity overview = open(PartnerProductManagerActivity.class, 2, null);
		until(() -> "4".equals(text(overview, R.id.tv_on_offer)));
		assertEquals("2", text(overview, R.id.tv_audited));
		assertEquals("1", text(overview, R.id.tv_illegal));
		ws("wsGoods", 501).put("state", 3);
		overview.findViewById(R.id.iv_refresh).performClick();
		until(() -> "3".equals(text(overview, R.id.tv_on_offer)));
		overview.findViewById(R.id.ll_illegal).performClick();
		// The one illegal row shows with its right-hand button gone.
		PartnerStorageActivity illegal = open(PartnerStorageActivity.class, 2, shadowOf(overview).getNextStartedActivity());
		until(() -> rows(list(illegal, R.id.lv)) == 1);
		assertEquals(View.GONE, row(list(illegal, R.id.lv), 0).findViewById(R.id.bt_right).getVisibility());
	}

	@Test
	public void illegalTabLoadsItsFirstPageOnceSoThePullBringsTheRest() throws Exception {
		// Thirty clones of goods 553 with ids 700 to 729 make 31 matching goods in all. That fills
		// a first page of 30, and the pull adds the last one. Stopping at exactly 30 before the
		// pull shows that the first page was not appended twice.
		for (int i = 0; i < 30; i++) {
			JSONObject copy = (JSONObject) ws("wsGoods", 553).clone();
			copy.put("goodsId", 700 + i);
			backend.server.store().list("wsGoods").add(copy);
		}
		PartnerStorageActivity illegal = open(PartnerStorageActivity.class, 2, extras("tag", "illegal"));
		PullToRefreshListView lv = (PullToRefreshListView) illegal.findViewById(R.id.lv);
		until(() -> rows(lv.getRefreshableView()) == 30);
		// The remaining goods arrives as the second page.
		WholesaleScreens.pull(lv);
		until(() -> rows(lv.getRefreshableView()) == 31);
	}

	@Test
	public void takingGoodsOffSaleHidesThemFromBuyers() throws Exception {
		PartnerOnOfferActivity onOffer = open(PartnerOnOfferActivity.class, 2, null);
		ListView lv = list(onOffer, R.id.lv_goods);
		until(() -> rows(lv) == 4);
		// With nothing ticked, the button only toasts "还没有选择……".
		onOffer.findViewById(R.id.bt_sold_out).performClick();
		toast("还没有选择……");
		row(lv, 0).findViewById(R.id.cb_state).performClick();
		onOffer.findViewById(R.id.bt_sold_out).performClick();
		toast("下架成功……");
		assertEquals(3, rows(lv));
		// After ticking row 0 and taking it off sale, 3 rows remain and goods 501 has state 3 in
		// the store. A direct GetWhosaleGoodsList request also returns 3 goods.
		assertEquals(3, ws("wsGoods", 501).getIntValue("state"));
		assertEquals(3, new GetWhosaleGoodsList().request(1, 0, 0, 0, 30, 0, "").body.goodsList.size());
	}

	@Test
	public void failedOrRefusedLoadsKeepTheRowsAndStopRefreshing() throws Exception {
		PartnerOnOfferActivity onOffer = open(PartnerOnOfferActivity.class, 2, null);
		PullToRefreshListView lv = (PullToRefreshListView) onOffer.findViewById(R.id.lv_goods);
		until(() -> rows(lv.getRefreshableView()) == 4);
		// Port 1 on the loopback address refuses connections, so every request fails. The pull
		// must toast, keep the 4 rows already shown and stop refreshing.
		System.setProperty(OkHttpClientManager.SERVER_PROPERTY, "http://127.0.0.1:1");
		WholesaleScreens.pull(lv);
		toast("网络连接失败");
		assertEquals(4, rows(lv.getRefreshableView()));
		assertFalse(lv.isRefreshing());
		// Each of the three list kinds opened while the server is unreachable must toast its own
		// failure text; the reset keeps one iteration's toast from satisfying the next.
		for (Intent intent : new Intent[] { extras("type_product", 1, "type_who", 2),
				extras("type_product", 1, "type_who", 1), extras("type_product", 2, "type_who", 2) }) {
			ShadowToast.reset();
			open(PublicGoodsListActivity.class, 2, intent);
			toast("网络连接失败……");
		}
		// With the server restored but user 0 set, the reply brings the re-login toast, and the
		// refresh must still stop.
		System.setProperty(OkHttpClientManager.SERVER_PROPERTY, backend.server.base());
		NordeTroApplication.getInstance().setUserId(0);
		WholesaleScreens.pull(lv);
		toast("请重新登录");
		assertFalse(lv.isRefreshing());
	}

	@Test
	public void industryMarketReplyWithoutGoodsShowsNoRows() throws Exception {
		// A one-off server on a free port answers every path with status 0, a message and an empty
		// body. The market screen must show the message as a toast and list no rows.
		HttpServer noGoods = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		noGoods.createContext("/", exchange -> {
			byte[] reply = "[{\"status\":0,\"msg\":\"没有商品\",\"body\":{}}]".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		noGoods.start();
		System.setProperty(OkHttpClientManager.SERVER_PROPERTY, "http://127.0.0.1:" + noGoods.getAddress().getPort());
		PublicGoodsListActivity market = open(PublicGoodsListActivity.class, 2, extras("type_product", 4, "select_id", "1"));
		toast("没有商品");
		// The reply has been handled once the toast appears, so the server can stop before the row
		// check.
		noGoods.stop(0);
		assertEquals(0, rows(list(market, R.id.lv_goods_list)));
	}

	@Test
	public void warehouseGoodsGoOnSaleAndTabsShowTheirLists() throws Exception {
		// Two warehouse goods are listed. Putting row 0 on sale toasts, removes that row and sets
		// goods 551 to state 1.
		PartnerStorageActivity storage = open(PartnerStorageActivity.class, 2, extras("tag", "storage"));
		ListView lv = list(storage, R.id.lv);
		until(() -> rows(lv) == 2);
		row(lv, 0).findViewById(R.id.bt_right).performClick();
		toast("上架成功");
		assertEquals(1, rows(lv));
		assertEquals(1, ws("wsGoods", 551).getIntValue("state"));
		// The unaudited tab reuses the same ListView, so the wait checks both the count and the
		// goods name to tell that the new list has arrived.
		storage.findViewById(R.id.tv_unaudited).performClick();
		until(() -> rows(lv) == 1 && ((TextView) row(lv, 0).findViewById(R.id.tv_goods_name)).getText().toString()
				.contains("牛仔短裤"));
	}

	@Test
	public void resellerDropsAGoodsAndTheSellerSeesWhatIsResold() throws Exception {
		// The seller sees one resold goods. The reseller (user 1) drops it from the purchase list,
		// which empties both that list and wsDistributed.
		PartnerDistributionGoodsActivity resold = open(PartnerDistributionGoodsActivity.class, 2, null);
		until(() -> rows(list(resold, R.id.lv_goods)) == 1);
		PartnerPurchaseActivity purchase = open(PartnerPurchaseActivity.class, 1, null);
		ListView lv = list(purchase, R.id.lv_goods);
		until(() -> rows(lv) == 1);
		row(lv, 0).findViewById(R.id.bt_right).performClick();
		toast("已取消分销");
		assertEquals(0, rows(lv));
		assertEquals(0, backend.server.store().list("wsDistributed").size());
	}

	@Test
	public void sellerShipsAnOrderThatTheBuyerThenTracks() throws Exception {
		// The list opened with tag 2 holds one order, and its send button starts the first
		// shipping step.
		PartnerOrderManagerActivity orders = open(PartnerOrderManagerActivity.class, 2, extras("tag", 2));
		ListView lv = list(orders, R.id.lv_goods_list);
		until(() -> rows(lv) == 1);
		row(lv, 0).findViewById(R.id.bt_send).performClick();
		Shippingone one = open(Shippingone.class, 2, shadowOf(orders).getNextStartedActivity());
		until(() -> "张三".equals(text(one, R.id.shippingone_name)));
		one.findViewById(R.id.shippingone_next).performClick();
		// The first step finishes itself before the second starts, so the next intent is read from
		// it.
		until(() -> one.isFinishing());
		Shippingtwo two = open(Shippingtwo.class, 2, shadowOf(one).getNextStartedActivity());
		// The rows with view ids 1 and 2 each hold a checkbox and a tracking-number field.
		View sf = two.findViewById(1), yt = two.findViewById(2);
		((EditText) sf.findViewById(R.id.shipping_two_id)).setText("SF123");
		two.findViewById(R.id.shippingtwo_commit).performClick();
		// Committing with a number typed but no row ticked gives the company prompt.
		toast("请选择物流公司");
		yt.findViewById(R.id.shipping_two_cb).performClick();
		((EditText) yt.findViewById(R.id.shipping_two_id)).setText("YT1");
		((EditText) yt.findViewById(R.id.shipping_two_id)).setText("");
		two.findViewById(R.id.shippingtwo_commit).performClick();
		toast("请填写物流单号");
		((EditText) sf.findViewById(R.id.shipping_two_id)).setText("SF123");
		sf.findViewById(R.id.shipping_two_cb).performClick();
		((EditText) yt.findViewById(R.id.shipping_two_id)).setText("YT2");
		// Row 1 is ticked after row 2, while row 2 holds YT2. The stored logistics carry SF123,
		// the code of the row ticked last.
		two.findViewById(R.id.shippingtwo_commit).performClick();
		toast("发货成功");
		JSONObject order = ws("wsOrders", 9101);
		// Order 9101 is moved to state 30.
		assertEquals(30, order.getIntValue("orderState"));
		assertEquals("顺丰速运 SF123", order.getJSONObject("logistics").getString("companyName") + " "
				+ order.getJSONObject("logistics").getString("shippingCode"));
		// Ticking the delay-receive box reloads the list with two rows.
		orders.findViewById(R.id.cb_delay_receive).performClick();
		until(() -> rows(lv) == 2);
	}

	@Test
	public void returnOrdersOfTheSellersStores() throws Exception {
		// The seller's stores have one return order. User 1 has none, and since nothing should
		// load, the test idles for a fixed time instead of waiting on a condition.
		RefundOrderListActivity returns = open(RefundOrderListActivity.class, 2, null);
		until(() -> rows(list(returns, R.id.logistics_list)) == 1);
		RefundOrderListActivity none = open(RefundOrderListActivity.class, 1, null);
		idle();
		assertEquals(0, rows(list(none, R.id.logistics_list)));
	}

	@Test
	public void sellerAnswersAnEvaluationOfOwnGoods() throws Exception {
		// Replying with an empty box only toasts. A filled reply is stored as the explanation of
		// evaluation 1.
		PartnerEvaluateManageActivity evaluations = open(PartnerEvaluateManageActivity.class, 2, null);
		ListView lv = list(evaluations, R.id.lv_evaluate);
		until(() -> rows(lv) == 2);
		View first = row(lv, 0);
		assertTrue(((TextView) first.findViewById(R.id.tv_appraise)).getText().toString().endsWith("好评"));
		first.findViewById(R.id.bt_explain).performClick();
		toast("请填写回复内容");
		((EditText) first.findViewById(R.id.et_explain)).setText("谢谢惠顾");
		first.findViewById(R.id.bt_explain).performClick();
		toast("回复成功");
		assertEquals("谢谢惠顾", backend.server.store().find("wsEvaluations", "evaluateId", 1).getString("explanation"));
		// User 1 owns no evaluated goods and sees no rows.
		PartnerEvaluateManageActivity buyer = open(PartnerEvaluateManageActivity.class, 1, null);
		assertEquals(0, rows(list(buyer, R.id.lv_evaluate)));
	}
}
