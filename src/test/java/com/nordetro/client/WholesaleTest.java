/*
 * JUnit 4 tests, run under Robolectric, walk a wholesale buyer through login, registration, the
 * main pager, categories, search, goods detail, order confirmation, payment and the order list.
 * Each test opens a screen with the helpers, acts on its views and follows the intents it starts.
 * It then checks both what shows and the records in backend.server.store(). Tests that need a
 * member call login before opening screens. Tests that change store data, such as cart rows, sku
 * tiers, spec keys or order states, do so before the screen loads it.
 */
package com.nordetro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordetro.client.BroadCast.PayBroadCast;
import com.nordetro.client.activity.AddressListActivity;
import com.nordetro.client.activity.CashierActivity;
import com.nordetro.client.activity.GuideActivity;
import com.nordetro.client.activity.LoginActivity;
import com.nordetro.client.activity.ServiceSettingActivity;
import com.nordetro.client.activity.wholesale.*;
import com.nordetro.client.app.Constants;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.Address;
import com.nordetro.client.bean.CartGoodsInfo;
import com.nordetro.client.bean.Order;
import com.nordetro.client.fragment.wholesale.WholeSaleManagerProfileFragment;
import com.nordetro.client.fragment.wholesale.WholeSaleProfileFragment;
import com.nordetro.client.netWork.OkHttpClientManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The wholesale buyer's jobs, clicked through against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WholesaleTest extends WholesaleScreens {
	/**
	 * JUnit builds a new test instance for each method, so each test gets its own Backend object.
	 */
	@Rule
	public Backend backend = new Backend();

	/**
	 * Constants.wsUserId is static, so it is set back to 0 before each test; otherwise a login
	 * made in an earlier test would carry over.
	 */
	@Before
	public void loggedOut() {
		Constants.wsUserId = 0;
	}

	/**
	 * Returns the view of the first fragment of the given type held by the activity, or fails with
	 * the type's name.
	 */
	static View page(Activity main, Class<? extends Fragment> type) {
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(type.getName());
	}

	JSONObject order(int orderId) {
		return backend.server.store().find("wsOrders", "orderId", orderId);
	}

	/**
	 * Finds a sku by its goodsId across every goods record's skus array. It returns the array
	 * element itself, so tests can change its tiers in place; it returns null when no sku matches.
	 */
	JSONObject sku(int skuId) {
		for (Object g : backend.server.store().list("wsGoods")) {
			for (Object s : ((JSONObject) g).getJSONArray("skus")) {
				if (((JSONObject) s).getIntValue("goodsId") == skuId) {
					return (JSONObject) s;
				}
			}
		}
		return null;
	}

	/**
	 * Sets the member id in both the application and Constants, the two places the screens read
	 * it.
	 */
	static void login(int userId) {
		NordeTroApplication.getInstance().setUserId(userId);
		Constants.wsUserId = userId;
	}

	// ---- login, intro, register

	@Test
	public void loginRefusesWrongPasswordThenLogsInAndReturns10086() throws Exception {
		WholsaleLoginActivity login = open(WholsaleLoginActivity.class, new Intent());
		type(login, R.id.user_name, "demo");
		type(login, R.id.password, "wrong");
		click(login, R.id.login_but);
		// A wrong password must leave the screen open and show a toast; the retry with the right
		// password then closes it.
		waitToast("账户或者密码不正确");
		type(login, R.id.password, "123456");
		click(login, R.id.login_but);
		waitFor(login::isFinishing);
		// The account typed as demo holds member id 1.
		assertEquals(1, Constants.wsUserId);
		assertEquals(10086, shadowOf(login).getResultCode());
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("isLogined", false));
	}

	@Test
	public void introOpensFromLoginAndCloses() throws Exception {
		WholsaleLoginActivity login = open(WholsaleLoginActivity.class, new Intent());
		click(login, R.id.wholesale_introduce);
		// The guide is opened from the intent the login screen started, as the system would do.
		GuideActivity guide = open(GuideActivity.class, next(login));
		assertTrue(texts(root(guide)).contains("批发"));
		click(guide, R.id.goback);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void registerWithInviteGetsCodeAndMakesTheMember() throws Exception {
		// inviteUserId goes in as an int extra, because with passes Integer values as ints.
		WholsaleRegisterActivity reg = open(WholsaleRegisterActivity.class, with("inviteUserId", 1));
		type(reg, R.id.phone_num, "13900000009");
		click(reg, R.id.get_code);
		waitToast("获取验证码成功");
		// The verification code is read from the store, which records the code issued for this
		// phone.
		type(reg, R.id.code_number, backend.server.store().code("13900000009"));
		type(reg, R.id.password, "abc123");
		click(reg, R.id.register_but);
		waitFor(reg::isFinishing);
		JSONObject member = backend.server.store().find("members", "phoneNum", "13900000009");
		assertEquals(1, member.getIntValue("inviteUserId"));
	}

	// ---- shell and its pages

	@Test
	public void shellSwitchesPagesAndProfileFollowsLogin() throws Exception {
		WholeSaleMainActivity main = open(WholeSaleMainActivity.class, new Intent());
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewPager);
		click(main, R.id.radio_stock);
		assertEquals(2, pager.getCurrentItem());
		click(main, R.id.radio_profile);
		assertEquals(3, pager.getCurrentItem());
		// setCurrentItem(4) moves to the manager profile page. After that, the profile tab returns
		// to item 4 instead of 3, which the last assertion checks.
		main.setCurrentItem(4);
		click(main, R.id.radio_home);
		assertEquals(0, pager.getCurrentItem());
		click(main, R.id.radio_profile);
		assertEquals(4, pager.getCurrentItem());
	}

	@Test
	public void homeAdsOpenGoodsAndStoreAndSearch() throws Exception {
		WholeSaleMainActivity main = open(WholeSaleMainActivity.class, new Intent());
		((View) findText(shown(main, "T恤批发季"), "T恤批发季").getParent()).performClick();
		Intent goods = next(main, WholesaleGoodsDetailActivity.class);
		assertEquals(501, goods.getIntExtra("goodsId", 0));
		((View) findText(root(main), "零食小铺").getParent()).performClick();
		// The store ad passes storeId as the String "2", not as an int.
		assertEquals("2", next(main).getStringExtra("storeId"));
		click(main, R.id.tv_search);
		next(main, WholesaleSearchActivity.class);
	}

	@Test
	public void messagesPageListsTheMembersMessages() throws Exception {
		login(1);
		WholeSaleMainActivity main = open(WholeSaleMainActivity.class, new Intent());
		click(main, R.id.radio_msg);
		shown(main, "欢迎来到批发商城");
	}

	@Test
	public void purchaseListTicksTotalsSettlesAndDeletes() throws Exception {
		login(1);
		// Each pair is a sku id and a quantity for member 1. Each row is added to wsCarts before
		// the next id is asked for.
		for (int[] r : new int[][] { { 5012, 50 }, { 504, 20 } }) {
			JSONObject row = new JSONObject();
			row.put("cartId", backend.server.store().nextId("wsCarts", "cartId"));
			row.put("userId", 1);
			row.put("goodsId", r[0]);
			row.put("goodsNum", r[1]);
			backend.server.store().list("wsCarts").add(row);
		}
		WholeSaleMainActivity main = open(WholeSaleMainActivity.class, new Intent());
		click(main, R.id.radio_stock);
		// Only the 5012 row is ticked. Its 50 pieces at the 22.00 tier price from the detail test
		// give 1100.00, and the unticked 504 row adds nothing.
		row(main, R.id.lv_stock, "纯棉T恤批发").findViewById(R.id.cb_goods).performClick();
		assertEquals("合计：￥1100.00", ((TextView) main.findViewById(R.id.tv_total)).getText().toString());
		click(main, R.id.btn_settle);
		Intent confirm = next(main);
		CartGoodsInfo info = (CartGoodsInfo) confirm.getSerializableExtra("CartGoodsInfo");
		assertEquals(5012, info.getOrderListes().get(0).getGoodsListes().get(0).getGoodsId());
		// Settling from the list passes ifCart 1 and only the ticked sku.
		assertEquals(1, confirm.getIntExtra("ifCart", 0));
		// Delete removes only the ticked row: one cart row stays in the store, and the ticked
		// goods leave the list.
		click(main, R.id.btn_delete);
		waitFor(() -> backend.server.store().list("wsCarts").size() == 1);
		waitFor(() -> !texts(main.findViewById(R.id.lv_stock)).contains("纯棉T恤批发"));
	}

	@Test
	public void buyerProfileAsksLoginAndShowsManagerPageAfter() throws Exception {
		WholeSaleMainActivity main = open(WholeSaleMainActivity.class, new Intent());
		click(main, R.id.radio_profile);
		View buyer = page(main, WholeSaleProfileFragment.class);
		// While logged out, a tap on an order entry opens the wholesale login instead of an order
		// list.
		buyer.findViewById(R.id.tv_wait_pay).performClick();
		Intent login = next(main, WholsaleLoginActivity.class);
		buyer.findViewById(R.id.tv_setting).performClick();
		assertEquals(2, next(main).getIntExtra("from_type", 0));
		login(2);
		// Delivers the login result the way the login screen returns it, code 10086 with
		// isLogined, after member 2 is logged in.
		shadowOf(main).receiveResult(login, 10086, new Intent().putExtra("isLogined", true));
		assertEquals(4, ((ViewPager) main.findViewById(R.id.main_viewPager)).getCurrentItem());
		waitFor(() -> texts(page(main, WholeSaleManagerProfileFragment.class)).contains("潮流服饰店"));
	}

	@Test
	public void managerProfileShowsAccountAndStoreAndLeadsToPartnerScreens() throws Exception {
		login(2);
		WholeSaleMainActivity main = open(WholeSaleMainActivity.class, new Intent());
		main.setCurrentItem(4);
		View page = page(main, WholeSaleManagerProfileFragment.class);
		waitFor(() -> texts(page).contains("我的店铺：潮流服饰店"));
		// expected[i] is the screen that ids[i] opens. Only the fifth entry, the order list,
		// carries index 5; the others carry no index, which reads as 0.
		Class<?>[] expected = { PartnerShop.class, PartnerProductManagerActivity.class,
				PartnerOrderManagerActivity.class, RefundOrderListActivity.class, WholesaleOrderListActivity.class,
				ServiceSettingActivity.class, PartnerEvaluateManageActivity.class };
		int[] ids = { R.id.tv_store_name, R.id.tv_product_manager, R.id.tv_order_manager, R.id.tv_refund_manager,
				R.id.tv_wait_send, R.id.tv_setting, R.id.tv_evaluate_manager };
		for (int i = 0; i < ids.length; i++) {
			page.findViewById(ids[i]).performClick();
			assertEquals(i == 4 ? 5 : 0, next(main, expected[i]).getIntExtra("index", 0));
		}
	}

	// ---- categories, search, results

	@Test
	public void categoriesFromHomeShowThirdLevelGridAndOpenResultsAndBanner() throws Exception {
		WholeSaleMainActivity main = open(WholeSaleMainActivity.class, new Intent());
		click(main, R.id.tv_category);
		WholesaleCategoryActivity host = open(WholesaleCategoryActivity.class, next(main, WholesaleCategoryActivity.class));
		assertTrue(texts(shown(host, "男装")).contains("食品批发"));
		((GridView) host.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
		Intent results = next(host);
		assertEquals("1112", results.getStringExtra("classId"));
		assertEquals("category", results.getStringExtra("from"));
		host.findViewById(R.id.iv_banner).performClick();
		// The banner starts its screen through the application context, so the intent is read from
		// the application's shadow, not the activity's.
		Intent banner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(501, banner.getIntExtra("goodsId", 0));
		((View) findText(root(host), "食品批发").getParent()).performClick();
		assertFalse(texts(shown(host, "坚果")).contains("男装"));
	}

	@Test
	public void searchKeepsHistoryAndSwitchesBetweenGoodsAndStores() throws Exception {
		WholesaleSearchActivity search = open(WholesaleSearchActivity.class, new Intent());
		// An empty search only shows a toast and starts nothing.
		click(search, R.id.iv_search);
		waitToast("写点喜欢的东西吧！");
		type(search, R.id.et_search, "T恤");
		click(search, R.id.iv_search);
		Intent goods = next(search, WholesaleGoodsSearchListActivity.class);
		assertEquals("T恤", goods.getStringExtra("content"));
		click(search, R.id.tv_switch);
		// The switch opens a popup, and its store entry makes the next search open store results.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_store).performClick();
		Thread.sleep(1000); // history time is in seconds: newest first needs a later second
		type(search, R.id.et_search, "零食");
		click(search, R.id.iv_search);
		next(search, WholesaleStoreSearchListActivity.class);
		// A new screen reads the saved history. The newest term becomes the hint, and a search
		// with an empty box uses the hint as its content.
		search = open(WholesaleSearchActivity.class, new Intent());
		assertEquals("零食", ((EditText) search.findViewById(R.id.et_search)).getHint().toString());
		click(search, R.id.iv_search);
		assertEquals("零食", next(search).getStringExtra("content"));
		assertTrue(texts(search.findViewById(R.id.lv_search_history)).contains("T恤"));
		// Clearing empties the history adapter at once, without a wait.
		click(search, R.id.tv_clear);
		assertEquals(0, ((AbsListView) search.findViewById(R.id.lv_search_history)).getAdapter().getCount());
	}

	@Test
	public void storeResultsListMatchingStores() throws Exception {
		WholesaleStoreSearchListActivity list = open(WholesaleStoreSearchListActivity.class, with("content", "零食"));
		assertFalse(texts(shown(list, "零食小铺")).contains("潮流服饰店"));
	}

	@Test
	public void failedLoadsStopTheStorePullAndLeaveTheDetailButtonsIdle() throws Exception {
		WholesaleStoreSearchListActivity stores = open(WholesaleStoreSearchListActivity.class, with("content", "零食"));
		PullToRefreshListView lv = (PullToRefreshListView) shown(stores, "零食小铺").findViewById(R.id.gv_search_result);
		// Port 1 on the local host refuses connections, so requests the client sends there fail.
		System.setProperty(OkHttpClientManager.SERVER_PROPERTY, "http://127.0.0.1:1");
		// After the failure, the pull must leave its refreshing state rather than keep spinning.
		pull(lv);
		shown(stores, "网络连接失败……");
		assertFalse(lv.isRefreshing());
		login(1);
		WholesaleGoodsDetailActivity detail = open(WholesaleGoodsDetailActivity.class, with("goodsId", 501));
		// The detail load fails too, so the empty layout shows. None of the three buttons may
		// start a screen.
		waitFor(() -> detail.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		for (int button : new int[] { R.id.btn_addToCart, R.id.btn_buy, R.id.btn_sell }) {
			click(detail, button);
		}
		assertNull(next(detail));
	}

	@Test
	public void goodsResultsByWordAndByClassOpenTheDetail() throws Exception {
		WholesaleGoodsSearchListActivity byClass = open(WholesaleGoodsSearchListActivity.class,
				with("classId", "1101", "from", "category"));
		assertFalse(texts(shown(byClass, "商务长袖衬衫")).contains("碎花连衣裙"));
		WholesaleGoodsSearchListActivity byWord = open(WholesaleGoodsSearchListActivity.class, with("content", "坚果"));
		row(byWord, R.id.lv_goods, "每日坚果礼盒").performClick();
		Intent detail = next(byWord);
		assertEquals(504, detail.getIntExtra("goodsId", 0));
		// Goods opened from word results carry goodsType 1 along with the goods id.
		assertEquals(1, detail.getIntExtra("goodsType", 0));
	}

	// ---- goods detail, confirm, pay

	static Dialog specDialog(WholesaleGoodsDetailActivity detail, int button, String count, String... specs)
			throws Exception {
		// The spec dialog needs the loaded goods, so the click waits until mGoodsInfo is set.
		waitFor(() -> detail.mGoodsInfo != null);
		click(detail, button);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each spec is clicked by its exact label before the count is typed. With no specs given,
		// the dialog keeps whatever was chosen before.
		for (String spec : specs) {
			findText(dialog.getWindow().getDecorView(), spec).performClick();
		}
		((EditText) dialog.findViewById(R.id.et_count)).setText(count);
		return dialog;
	}

	@Test
	public void detailSpecAndCountPickTheSkuAndTierThenAddToPurchaseList() throws Exception {
		login(1);
		WholesaleGoodsDetailActivity detail = open(WholesaleGoodsDetailActivity.class, with("goodsId", 501));
		// The chosen spec pair resolves to sku 5012, priced at its 22.00 tier for a count of 50.
		Dialog dialog = specDialog(detail, R.id.btn_addToCart, "50", "白色", "L");
		assertEquals("￥ 22.00", ((TextView) dialog.findViewById(R.id.tv_goods_price)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		waitToast("已加入进货单");
		JSONObject row = backend.server.store().list("wsCarts").getJSONObject(0);
		assertEquals(5012, row.getIntValue("goodsId"));
		assertEquals(50, row.getIntValue("goodsNum"));
	}

	@Test
	public void detailBuyChecksTheChosenSkusBatchAndGuestsGoToLogin() throws Exception {
		WholesaleGoodsDetailActivity guest = open(WholesaleGoodsDetailActivity.class, with("goodsId", 501));
		waitFor(() -> guest.mGoodsInfo != null);
		click(guest, R.id.btn_addToCart);
		Intent login = next(guest, LoginActivity.class);
		// The type of the goodsId extra is not fixed here, so it is compared as text.
		assertEquals("501", String.valueOf(login.getExtras().get("goodsId")));
		login(1);
		// Raises sku 5013's first tier to a minimum of 20 before the detail loads it. A count of
		// 10 is then refused with a toast, and 20 passes.
		sku(5013).getJSONArray("tiers").getJSONObject(0).put("buyCount", 20);
		WholesaleGoodsDetailActivity detail = open(WholesaleGoodsDetailActivity.class, with("goodsId", 501));
		specDialog(detail, R.id.btn_buy, "10", "黑色", "M").findViewById(R.id.btn_ok).performClick();
		assertEquals("不足起批量", ShadowToast.getTextOfLatestToast());
		// This dialog clicks no spec, so the buy still uses 5013, chosen in the dialog before.
		specDialog(detail, R.id.btn_buy, "20").findViewById(R.id.btn_ok).performClick();
		CartGoodsInfo.OrderListe.GoodsListe line = ((CartGoodsInfo) next(detail).getSerializableExtra("CartGoodsInfo"))
				.getOrderListes().get(0).getGoodsListes().get(0);
		assertEquals(5013, line.getGoodsId());
		assertEquals(20, line.getGoodsCount());
	}

	@Test
	public void specChoiceResolvesTheSkuWhoseWholeKeyMatches() throws Exception {
		login(1);
		JSONObject goods = backend.server.store().find("wsGoods", "goodsId", 501);
		// Keys "c1" and "c2" become "1" and "11", so one key is a prefix of the other. Only a
		// whole-key match then picks 5013.
		for (Object value : goods.getJSONArray("specs").getJSONObject(0).getJSONArray("values")) {
			((JSONObject) value).put("key", ((JSONObject) value).getString("key").replace("c1", "1").replace("c2", "11"));
		}
		for (Object s : goods.getJSONArray("skus")) {
			((JSONObject) s).put("specKey", ((JSONObject) s).getString("specKey").replace("c1", "1").replace("c2", "11"));
		}
		WholesaleGoodsDetailActivity detail = open(WholesaleGoodsDetailActivity.class, with("goodsId", 501));
		specDialog(detail, R.id.btn_buy, "20", "黑色", "M").findViewById(R.id.btn_ok).performClick();
		assertEquals(5013, ((CartGoodsInfo) next(detail).getSerializableExtra("CartGoodsInfo")).getOrderListes().get(0)
				.getGoodsListes().get(0).getGoodsId());
	}

	/** Confirms 5012 x count and returns the cashier intent the confirm screen started. */
	Intent confirm(int count, String total) throws Exception {
		// Builds a one-store, one-line order for 5012 in the shape the purchase list or detail
		// screen passes to the confirm screen.
		CartGoodsInfo.OrderListe.GoodsListe goods = new CartGoodsInfo.OrderListe.GoodsListe();
		goods.setGoodsId(5012);
		goods.setGoodsCount(count);
		CartGoodsInfo.OrderListe store = new CartGoodsInfo.OrderListe();
		store.setStoreId(1);
		store.setShippingType("");
		store.setGoodsListes(new ArrayList<CartGoodsInfo.OrderListe.GoodsListe>());
		store.getGoodsListes().add(goods);
		CartGoodsInfo info = new CartGoodsInfo();
		info.setOrderListes(new ArrayList<CartGoodsInfo.OrderListe>());
		info.getOrderListes().add(store);
		OrderConfirmActivity2 confirm = open(OrderConfirmActivity2.class, new Intent().putExtra("CartGoodsInfo", info));
		// Waits for the default address and the total to show. It then picks address 2 through the
		// address list's result, code 6 with an ADDRESS extra.
		shown(confirm, "张三");
		shown(confirm, "合计：￥" + total);
		click(confirm, R.id.ll_address);
		Address other = new Address();
		other.addressId = 2;
		shadowOf(confirm).receiveResult(next(confirm, AddressListActivity.class), 6, new Intent().putExtra("ADDRESS", other));
		shown(confirm, "李四");
		click(confirm, R.id.btn_submit);
		waitFor(confirm::isFinishing);
		// The confirm screen finishes after submitting, and the intent it started is the
		// cashier's.
		return next(confirm);
	}

	@Test
	public void confirmOrderPricesByTierAndSubmitsAnUnpaidOrder() throws Exception {
		login(1);
		// Tier pricing: 100 pieces at 19.50 give 1950.00. The 10-piece confirm totals 250.00, or
		// 25.00 each, and the detail test shows 22.00 each at 50.
		Intent cashier = confirm(100, "1950.00");
		assertEquals(CashierActivity2.class.getName(), cashier.getComponent().getClassName());
		JSONObject order = order(Integer.parseInt(cashier.getStringExtra("orderId")));
		assertEquals(10, order.getIntValue("orderState"));
		assertEquals("1950.00", cashier.getStringExtra("price"));
		assertTrue(order.getString("addressInfo").startsWith("李四"));
		assertEquals(200, sku(5012).getIntValue("storage"));
	}

	@Test
	public void payByWeixinStaysUnpaidAndBalanceNeedsThePayPassword() throws Exception {
		login(1);
		Intent intent = confirm(10, "250.00");
		int orderId = Integer.parseInt(intent.getStringExtra("orderId"));
		CashierActivity2 cashier = open(CashierActivity2.class, intent);
		// Without the balance box, paying finishes the screen and hands off through
		// CashierActivity.map and PayBroadCast.payfrom, while the order state stays 10.
		click(cashier, R.id.cashier_pay);
		waitFor(cashier::isFinishing);
		assertEquals(intent.getStringExtra("paySn"), CashierActivity.map.get("paySn"));
		assertEquals(2, PayBroadCast.payfrom);
		assertEquals(10, order(orderId).getIntValue("orderState"));
		// The same intent reopens the cashier for the second try.
		cashier = open(CashierActivity2.class, intent);
		click(cashier, R.id.cashier_balance_cb);
		type(cashier, R.id.cashier_password, "888888");
		click(cashier, R.id.cashier_pay);
		// The balance payment is refused while the member has no pay password. Setting one in the
		// store lets the retry on the same screen go through.
		alert("您还未设置支付密码");
		JSONObject member = backend.server.store().member(1);
		member.put("setPayPwd", 1);
		member.put("payPassword", "888888");
		click(cashier, R.id.cashier_pay);
		waitFor(cashier::isFinishing);
		assertEquals(20, order(orderId).getIntValue("orderState"));
		assertEquals("750.00", member.getString("userBalance"));
	}

	// ---- my orders, appraise, logistics

	/** The list's row of the order, once listed; null while it is not listed. */
	static View orderRow(Activity list, int orderId) {
		// Rows are matched by the adapter item's orderId, and the row view is built fresh from the
		// adapter.
		AbsListView view = (AbsListView) list.findViewById(R.id.logistics_list);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (((Order) view.getAdapter().getItem(i)).orderId == orderId) {
				return view.getAdapter().getView(i, null, view);
			}
		}
		return null;
	}

	static void clickOrder(Activity list, int orderId, int button) throws Exception {
		// The row is built again after the wait, so the click lands on a row bound to the current
		// item.
		waitFor(() -> orderRow(list, orderId) != null);
		orderRow(list, orderId).findViewById(button).performClick();
	}

	@Test
	public void ordersByStateSignAndDelete() throws Exception {
		login(1);
		// The index extra picks the tab. Tab 2 lists only order 9001 here.
		WholesaleOrderListActivity list = open(WholesaleOrderListActivity.class, with("index", 2));
		clickOrder(list, 9001, R.id.sign);
		assertEquals(1, ((AbsListView) list.findViewById(R.id.logistics_list)).getAdapter().getCount());
		// Receipt goes through the dialog's positive button, after which the stored state becomes
		// 40.
		confirmDialog("是否确认收货？");
		waitFor(() -> order(9001).getIntValue("orderState") == 40);
		// The all tab lists 9002 so it can be deleted. Deleting sets its deleted flag, and the row
		// leaves the list.
		click(list, R.id.all_order);
		clickOrder(list, 9002, R.id.delete_order);
		confirmDialog("是否确认删除？");
		waitFor(() -> order(9002).getIntValue("deleted") == 1);
		waitFor(() -> orderRow(list, 9002) == null);
	}

	@Test
	public void ordersCancelUnpaidAndRemindTheSeller() throws Exception {
		login(1);
		// States are set before the list opens: 9001 to 10 with ifBuyerCancel set, and 9002 to 20.
		order(9001).put("orderState", 10);
		order(9001).put("ifBuyerCancel", 1);
		order(9002).put("orderState", 20);
		WholesaleOrderListActivity list = open(WholesaleOrderListActivity.class, with("index", 0));
		clickOrder(list, 9002, R.id.notify_send);
		waitToast("提醒成功");
		JSONArray messages = backend.server.store().list("wsMessages");
		// The reminder adds a message for member 2 as the newest row of wsMessages.
		assertEquals(2, messages.getJSONObject(messages.size() - 1).getIntValue("userId"));
		clickOrder(list, 9001, R.id.cancel);
		waitFor(() -> order(9001).getIntValue("orderState") == 0);
		// Cancelling sets state 0, and sku 5011's storage then reads 320.
		assertEquals(320, sku(5011).getIntValue("storage"));
	}

	@Test
	public void appraiseTheDoneOrderFromTheList() throws Exception {
		login(1);
		WholesaleOrderListActivity list = open(WholesaleOrderListActivity.class, with("index", 4));
		clickOrder(list, 9002, R.id.appraise_button);
		// The appraise screen opens from the intent the row's button started and submits with its
		// default inputs.
		WholesaleOrderAppraiseActivity appraise = open(WholesaleOrderAppraiseActivity.class, next(list));
		click(appraise, R.id.bt_submit);
		waitFor(appraise::isFinishing);
		assertEquals(504, backend.server.store().find("wsEvaluations", "orderId", 9002).getIntValue("goodsId"));
		assertEquals(0, order(9002).getIntValue("ifEvaluation"));
	}

	@Test
	public void logisticsOfTheShippedOrderShowTheTracking() throws Exception {
		login(1);
		WholesaleOrderListActivity list = open(WholesaleOrderListActivity.class, with("index", 2));
		clickOrder(list, 9001, R.id.look_info);
		// alert is called twice. The second call returns at once, because the latest alert already
		// matches.
		assertTrue(alert("运单号").contains("SF1000000001") && alert("运单号").contains("杭州转运中心 已发出"));
	}

	@Test
	public void ordersOfALapsedLoginShowTheServersMessage() throws Exception {
		// With member 99 logged in, the order list shows the server's message as a toast.
		login(99);
		open(WholesaleOrderListActivity.class, with("index", 0));
		waitToast("请重新登录");
	}
}
