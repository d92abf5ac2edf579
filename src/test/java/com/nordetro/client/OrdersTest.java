/*
 * Robolectric tests of the order flow: confirming a cart with per-store settlement, paying at the
 * cashier by balance or WeChat, recharging, the order list and detail actions, and asking another
 * member to pay. A @Before signs in member 1. Static helpers open activities, poll the main looper
 * until a condition holds, read view text, and drive dialogs and the shipping popup. The Backend
 * rule's store provides the seed data and is also where tests check what the screens submitted.
 * Tests move from screen to screen by reading the intent the previous activity started and opening
 * the next activity with it.
 */
package com.nordetro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.activity.CashierActivity;
import com.nordetro.client.activity.Negotiation;
import com.nordetro.client.activity.NegotiationResult;
import com.nordetro.client.activity.OrderConfirmActivity;
import com.nordetro.client.activity.OrderDetailsActivity;
import com.nordetro.client.activity.OrderListActivity;
import com.nordetro.client.activity.PayOne;
import com.nordetro.client.activity.wholesale.CashierActivity2;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.Address;
import com.nordetro.client.bean.CartGoodsInfo;
import com.nordetro.client.bean.Order;
import com.nordetro.client.bean.SettlementBean;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.Settlement;
import com.nordetro.client.wxapi.WXEntryActivity;
import com.nordetro.client.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	@Rule
	public Backend backend = new Backend();

	@Before
	public void logIn() {
		NordeTroApplication.getInstance().setUserId(1);
	}

	/**
	 * Up to 200 rounds of a 50 ms sleep plus running pending main-looper work, so about 10 seconds
	 * at most; the loop stops as soon as the condition holds. The final assertion shows the latest
	 * toast so a failure tells what the screen reported.
	 */
	static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("last toast: " + ShadowToast.getTextOfLatestToast(), done.call());
	}

	/**
	 * setup() runs the activity through create, start and resume before it is returned.
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The cast fails if the view with that id is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * This stays false while no toast has been shown, since the text is compared against the
	 * latest toast.
	 */
	static Callable<Boolean> toast(final String text) {
		return () -> text.equals(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Peeking leaves the intent queued, so a test can then take it with getNextStartedActivity.
	 */
	static Callable<Boolean> started(final Activity a) {
		return () -> shadowOf(a).peekNextStartedActivity() != null;
	}

	/**
	 * Clicks the positive button of the latest AlertDialog; a dialog must already be showing.
	 */
	static void confirmDialog() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Each line is {storeId, goodsId, count} and becomes one store order holding one goods with an
	 * empty shipping type; for example {1, 1014, 2} is two of goods 1014 from store 1.
	 */
	static CartGoodsInfo cart(int[][] lines) {
		ArrayList<CartGoodsInfo.OrderListe> orders = new ArrayList<CartGoodsInfo.OrderListe>();
		for (int[] line : lines) {
			CartGoodsInfo.OrderListe order = new CartGoodsInfo.OrderListe();
			order.setStoreId(line[0]);
			order.setShippingType("");
			CartGoodsInfo.OrderListe.GoodsListe goods = new CartGoodsInfo.OrderListe.GoodsListe();
			goods.setGoodsId(line[1]);
			goods.setGoodsCount(line[2]);
			order.setGoodsListes(new ArrayList<CartGoodsInfo.OrderListe.GoodsListe>());
			order.getGoodsListes().add(goods);
			orders.add(order);
		}
		CartGoodsInfo info = new CartGoodsInfo();
		info.setOrderListes(orders);
		return info;
	}

	JSONArray orders() {
		return backend.server.store().list("orders");
	}

	JSONObject order(int orderId) {
		return backend.server.store().find("orders", "orderId", orderId);
	}

	/** The row of the list at position, bound by the screen's own adapter. */
	static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row, so its click handlers can be used
		// without the list being laid out.
		return list.getAdapter().getView(position, null, list);
	}

	/** A copy of a seed order, unpaid, under its own pay number, in the given collection. */
	JSONObject unpaid(String collection, int orderId, String paySn) {
		// Round-tripping through a JSON string gives a separate copy, so the changes below leave
		// seed order 9001 as it is.
		JSONObject o = JSONObject.parseObject(backend.server.store().find(collection, "orderId", 9001).toJSONString());
		o.put("orderId", orderId);
		o.put("paySn", paySn);
		// The tests treat state 10 as unpaid; a successful payment moves it to 20 and a cancel
		// moves it to 0.
		o.put("orderState", 10);
		o.put("ifPayment", 1);
		o.put("ifBuyerCancel", 1);
		// Adding the copy to the store's own list makes it visible to the server.
		backend.server.store().list(collection).add(o);
		return o;
	}

	/** Picks a shipping way for a store in the confirm screen's popup. */
	static void ship(ListView list, int position, String way) {
		// getChildAt only sees rows that have been laid out, and position counts visible children.
		list.getChildAt(position).findViewById(R.id.ll_distribution).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewGroup group = (ViewGroup) pop.findViewById(R.id.distribution_list);
		// Every entry whose text equals the way gets clicked; determine then confirms the choice.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (way.equals(((TextView) group.getChildAt(i)).getText().toString())) {
				group.getChildAt(i).performClick();
			}
		}
		pop.findViewById(R.id.determine).performClick();
	}

	@Test
	public void confirmSettlesPerStoreAndSubmitsToTheCashier() throws Exception {
		// Two stores with 3 items in total: two of goods 1014 from store 1 and one of goods 1031
		// from store 2.
		Intent intent = new Intent().putExtra("CartGoodsInfo", cart(new int[][] { { 1, 1014, 2 }, { 2, 1031, 1 } }))
				.putExtra("ifCart", 1);
		final OrderConfirmActivity a = open(OrderConfirmActivity.class, intent);
		until(() -> text(a, R.id.order_goodsprice).length() > 0);
		assertEquals("共3件,￥222.00", text(a, R.id.order_goodsprice));
		assertEquals("收货人: 张三  13800000001", text(a, R.id.order_userinfo));
		final ListView list = (ListView) a.findViewById(R.id.order_listview);
		ship(list, 1, "EMS");
		// Choosing EMS for the second store raises the total from 222.00 to 229.00, which is 7.00
		// more.
		until(() -> text(a, R.id.order_goodsprice).equals("共3件,￥229.00"));
		((EditText) list.getChildAt(1).findViewById(R.id.orderconfirm_message)).setText("周末送");
		a.findViewById(R.id.cart_commit).performClick();
		// The commit starts the cashier only after the server accepts the order.
		until(started(a));
		Intent cashier = shadowOf(a).getNextStartedActivity();
		assertEquals(CashierActivity.class.getName(), cashier.getComponent().getClassName());
		assertEquals("229.00", cashier.getStringExtra("price"));
		// Type 1 is the order-payment case; the recharge test expects 2, and the pay-for-another
		// case uses 3.
		assertEquals(1, cashier.getIntExtra("type", 0));
		// The last order stored belongs to the second store, so it carries that store's message,
		// EMS and its own total of 103.00.
		JSONObject nuts = orders().getJSONObject(orders().size() - 1);
		assertEquals(cashier.getStringExtra("paySn"), nuts.getString("paySn"));
		assertEquals("周末送", nuts.getString("orderMessage"));
		assertEquals("EMS", nuts.getString("shippingName"));
		assertEquals("103.00", nuts.getString("totalPrice"));
	}

	@Test
	public void settlementSendsTheGoodsAndTheirCounts() throws Exception {
		Settlement settlement = new Settlement();
		// A response code of 0 means success; the goods total of 2 comes from the single line's
		// count.
		CuncResponse resp = settlement.request(Collections.singletonList(cart(new int[][] { { 1, 1014, 2 } })), -1, 1);
		assertEquals(0, resp.RespCode);
		assertEquals(2, settlement.getSettlement(resp.RespBody).getBody().getGoodsNumTotal());
	}

	@Test
	public void commitBeforeTheSettlementCameRefuses() throws Exception {
		// Every settlement call now fails, so the screen never receives a settlement.
		backend.server.shop("cartController/orderSettlement", call -> {
			throw new IllegalStateException("settlement down");
		});
		final OrderConfirmActivity a = open(OrderConfirmActivity.class,
				new Intent().putExtra("CartGoodsInfo", cart(new int[][] { { 2, 1031, 1 } })));
		until(toast("获取列表失败"));
		a.findViewById(R.id.cart_commit).performClick();
		// The toast is read right after the click without waiting, so the refusal happens without
		// any server round trip.
		assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void confirmRowsKeepEachStoresMessageAndShippingChoice() throws Exception {
		final OrderConfirmActivity a = open(OrderConfirmActivity.class,
				new Intent().putExtra("CartGoodsInfo", cart(new int[][] { { 1, 1014, 2 }, { 2, 1031, 1 } })).putExtra("ifCart", 1));
		until(() -> text(a, R.id.order_goodsprice).length() > 0);
		ListView list = (ListView) a.findViewById(R.id.order_listview);
		// a row recycled for another store shows that store's message, and a cleared message is gone
		View recycled = row(list, 1);
		EditText message = (EditText) recycled.findViewById(R.id.orderconfirm_message);
		message.setText("周末送");
		list.getAdapter().getView(0, recycled, list);
		assertEquals("", message.getText().toString());
		// Binding the same view back to store 1 brings back what was typed, so the adapter keeps
		// the message per store and not per view.
		list.getAdapter().getView(1, recycled, list);
		assertEquals("周末送", message.getText().toString());
		message.setText("");
		list.getAdapter().getView(1, recycled, list);
		assertEquals("", message.getText().toString());
		// a way tapped and cancelled for one store is not confirmed for another that has none preset
		((SettlementBean.BodyEntity.OrderListEntity) list.getAdapter().getItem(1)).setSelectShippingName(null);
		list.getChildAt(0).findViewById(R.id.ll_distribution).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewGroup ways = (ViewGroup) pop.findViewById(R.id.distribution_list);
		for (int i = 0; i < ways.getChildCount(); i++) {
			if ("EMS".equals(((TextView) ways.getChildAt(i)).getText().toString())) {
				ways.getChildAt(i).performClick();
			}
		}
		// EMS was tapped for store 0 and then cancelled.
		pop.findViewById(R.id.cancel).performClick();
		list.getChildAt(1).findViewById(R.id.ll_distribution).performClick();
		// Confirming store 1's popup without a tap must give the choose-a-way toast, which shows
		// the cancelled EMS did not carry over.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.determine).performClick();
		assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aChosenAddressGoesOnTheOrder() throws Exception {
		// Address 7 belongs to member 1, the signed-in member.
		JSONObject home = new JSONObject();
		home.put("addressId", 7);
		home.put("userId", 1);
		home.put("trueName", "李四");
		home.put("mobPhone", "13900000009");
		home.put("address", "解放路8号");
		backend.server.store().list("addresses").add(home);
		final OrderConfirmActivity a = open(OrderConfirmActivity.class,
				new Intent().putExtra("CartGoodsInfo", cart(new int[][] { { 2, 1031, 1 } })));
		until(() -> text(a, R.id.order_goodsprice).length() > 0);
		a.findViewById(R.id.order_address_rl).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertTrue(pick.getBooleanExtra("flag", false));
		Address chosen = new Address();
		chosen.addressId = 7;
		// Result code 6 returns an Address with only addressId set, yet the order gets the stored
		// name for address 7, so the id alone picks the address.
		shadowOf(a).receiveResult(pick, 6, new Intent().putExtra("ADDRESS", chosen));
		// Runs the work the result queued before the commit.
		ShadowLooper.idleMainLooper();
		a.findViewById(R.id.cart_commit).performClick();
		until(started(a));
		assertEquals("李四", orders().getJSONObject(orders().size() - 1).getString("addressName"));
	}

	@Test
	public void balancePayNeedsThePasswordAndDebits() throws Exception {
		unpaid("orders", 9100, "P9100");
		Intent intent = new Intent().putExtra("paySn", "P9100").putExtra("price", "126.00").putExtra("type", 1)
				.putExtra("orderId", "9100").putExtra("useBalance", 1);
		final CashierActivity a = open(CashierActivity.class, intent);
		// The balance is read from the member record on the server.
		until(() -> text(a, R.id.cashier_balance).contains("1000.00"));
		((EditText) a.findViewById(R.id.cashier_password)).setText("654321");
		a.findViewById(R.id.cashier_pay).performClick();
		// The first pay attempt shows an alert dialog; the member record is then given a pay
		// password and setPayPwd 1 in place.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		JSONObject demo = backend.server.store().member(1);
		demo.put("payPassword", "123456");
		demo.put("setPayPwd", 1);
		a.findViewById(R.id.cashier_pay).performClick();
		// The wrong password leaves order 9100 at state 10.
		until(toast("支付密码错误"));
		assertEquals(10, order(9100).getIntValue("orderState"));
		((EditText) a.findViewById(R.id.cashier_password)).setText("123456");
		a.findViewById(R.id.cashier_pay).performClick();
		until(toast("支付成功!"));
		assertTrue(a.isFinishing());
		assertEquals(20, order(9100).getIntValue("orderState"));
		// 1000.00 − 126.00 = 874.00.
		assertEquals("874.00", demo.getString("userBalance"));
	}

	/** Pays by WeChat from the cashier; the result screen asks the stand-in. */
	WXPayEntryActivity weixin(Class<? extends Activity> cashier, Intent intent) throws Exception {
		final Activity a = open(cashier, intent);
		a.findViewById(R.id.cashier_pay).performClick();
		until(started(a));
		final WXPayEntryActivity result = open(WXPayEntryActivity.class, shadowOf(a).getNextStartedActivity());
		until(() -> text(result, R.id.tv_result).endsWith("!"));
		return result;
	}

	@Test
	public void weixinPayForAnotherStaysUnpaidAndBackReturnsToTheCashier() throws Exception {
		// as PayAgentDetail starts it for the seller's ask to demo
		Intent intent = new Intent().putExtra("paySn", "P20261216201500001").putExtra("price", "137.00")
				.putExtra("subPayId", "1").putExtra("type", 3);
		// Type 3 with a subPayId; the failed payment leaves seed order 9202 at state 10.
		WXPayEntryActivity result = weixin(CashierActivity.class, intent);
		assertEquals("订单支付失败，请重新操作!", text(result, R.id.tv_result));
		assertEquals(10, order(9202).getIntValue("orderState"));
		// The back key restarts the cashier with the same type, pay number and subPayId.
		result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent again = shadowOf(result).getNextStartedActivity();
		assertEquals(CashierActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(3, again.getIntExtra("type", 0));
		assertEquals("P20261216201500001", again.getStringExtra("paySn"));
		assertEquals("1", again.getStringExtra("subPayId"));
		// a WeChat share answer lands in WXEntryActivity, which has nothing to show
		assertTrue(open(WXEntryActivity.class, new Intent()).isFinishing());
	}

	@Test
	public void wholesaleWeixinPayIsQueriedToo() throws Exception {
		// The wholesale copy goes into "wsOrders", the collection read by the second cashier.
		unpaid("wsOrders", 9100, "WS910000");
		Intent intent = new Intent().putExtra("paySn", "WS910000").putExtra("price", "500.00").putExtra("type", 1)
				.putExtra("orderId", "9100");
		WXPayEntryActivity result = weixin(CashierActivity2.class, intent);
		assertEquals("订单支付失败，请重新操作!", text(result, R.id.tv_result));
		// The back button returns to the wholesale cashier, not the ordinary one.
		result.findViewById(R.id.cart_back).performClick();
		assertEquals(CashierActivity2.class.getName(),
				shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rechargeMakesABillPaidOnlyByWeixin() throws Exception {
		final PayOne a = open(PayOne.class, new Intent());
		((EditText) a.findViewById(R.id.payone_amount)).setText("0");
		a.findViewById(R.id.payone_commit).performClick();
		// An amount of 0 is refused at once with a toast and nothing is started.
		assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.payone_amount)).setText("50");
		a.findViewById(R.id.payone_commit).performClick();
		until(started(a));
		Intent cashier = shadowOf(a).getNextStartedActivity();
		assertEquals(2, cashier.getIntExtra("type", 0));
		// The entered "50" reaches the cashier formatted with two decimals.
		assertEquals("50.00", cashier.getStringExtra("price"));
		// The bill is found by its rechargeSn, which equals the paySn the cashier got; it stays at
		// state 0 after the failed payment.
		JSONObject bill = backend.server.store().find("recharges", "rechargeSn", cashier.getStringExtra("paySn"));
		assertEquals(0, bill.getIntValue("rechargeState"));
		WXPayEntryActivity result = weixin(CashierActivity.class, cashier);
		assertEquals("订单支付失败，请重新操作!", text(result, R.id.tv_result));
		assertEquals(0, bill.getIntValue("rechargeState"));
	}

	@Test
	public void listFiltersByTabRemindsAndCancels() throws Exception {
		unpaid("orders", 9100, "P9100");
		// Tab index 0 lists order 9100, which was just added, first.
		final OrderListActivity a = open(OrderListActivity.class, new Intent().putExtra("index", 0));
		final ListView list = (ListView) a.findViewById(R.id.logistics_list);
		until(() -> list.getAdapter().getCount() > 0);
		assertEquals(9100, ((Order) list.getAdapter().getItem(0)).orderId);
		a.findViewById(R.id.wait_shipments_view).performClick();
		// The last row of the wait-to-ship tab has state 20, and its remind button files a
		// delivery notice.
		int last = list.getAdapter().getCount() - 1;
		assertEquals(20, ((Order) list.getAdapter().getItem(last)).orderState);
		row(list, last).findViewById(R.id.notify_send).performClick();
		until(toast("提醒成功"));
		// The notice names seed order 9001.
		assertEquals(9001, backend.server.store().list("deliverNotices").getJSONObject(0).getIntValue("orderId"));
		a.findViewById(R.id.wait_pay_view).performClick();
		assertEquals(1, list.getAdapter().getCount());
		// The only unpaid row is cancelled and the dialog confirmed; the row leaves the list and
		// the order goes to state 0.
		row(list, 0).findViewById(R.id.cancel).performClick();
		confirmDialog();
		until(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, order(9100).getIntValue("orderState"));
	}

	@Test
	public void detailsShowTheOrderThenReceiptAndDelete() throws Exception {
		final OrderDetailsActivity a = open(OrderDetailsActivity.class,
				new Intent().putExtra("orderid", 9002).putExtra("orderState", 30));
		until(() -> text(a, R.id.details_add).length() > 0 && text(a, R.id.details_shopname).length() > 0);
		// The shown address line is the content of the order's first track.
		assertEquals(order(9002).getJSONArray("tracks").getJSONObject(0).getString("trackContent"),
				text(a, R.id.details_add));
		// Confirming receipt moves the order from 30 to 40 and shows the delete button,
		// details_bt3.
		a.findViewById(R.id.details_bt7).performClick();
		confirmDialog();
		until(() -> a.findViewById(R.id.details_bt3).getVisibility() == View.VISIBLE);
		assertEquals(40, order(9002).getIntValue("orderState"));
		a.findViewById(R.id.details_bt3).performClick();
		confirmDialog();
		// isFinishing fits Callable<Boolean> through autoboxing; deleting closes the screen and
		// sets deleted to 1.
		until(a::isFinishing);
		assertEquals(1, order(9002).getIntValue("deleted"));
	}

	@Test
	public void askSomeoneElseToPay() throws Exception {
		final OrderConfirmActivity a = open(OrderConfirmActivity.class,
				new Intent().putExtra("CartGoodsInfo", cart(new int[][] { { 2, 1031, 1 } })));
		until(() -> text(a, R.id.order_goodsprice).length() > 0);
		((CheckBox) a.findViewById(R.id.order_cb)).setChecked(true);
		a.findViewById(R.id.cart_commit).performClick();
		until(started(a));
		Intent ask = shadowOf(a).getNextStartedActivity();
		assertEquals(Negotiation.class.getName(), ask.getComponent().getClassName());
		assertEquals("96.00", ask.getStringExtra("amount"));
		final Negotiation n = open(Negotiation.class, ask);
		((EditText) n.findViewById(R.id.negotiation_phone)).setText("13900000000");
		n.findViewById(R.id.negotiation_commit).performClick();
		// A phone number with no member gives a toast; the next number belongs to member 2, who
		// becomes payerId on the new subPays record.
		until(toast("该手机号未注册"));
		((EditText) n.findViewById(R.id.negotiation_phone)).setText("13800000002");
		n.findViewById(R.id.negotiation_commit).performClick();
		until(started(n));
		JSONArray asks = backend.server.store().list("subPays");
		JSONObject sent = asks.getJSONObject(asks.size() - 1);
		assertEquals(2, sent.getIntValue("payerId"));
		NegotiationResult r = open(NegotiationResult.class, shadowOf(n).getNextStartedActivity());
		assertTrue(text(r, R.id.negotiation_result_message).startsWith("代付申请已发送给"));
	}
}
