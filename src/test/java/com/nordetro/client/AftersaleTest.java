/*
 * Robolectric tests for what follows an order: tracking a shipment, appraising goods, complaining
 * about a bought item, and asks to pay for another member's order. Each test checks the screen
 * against records in the backend store. Screens are opened and awaited with helpers imported from
 * Screens. A @Before step signs in as member 1, and two tests switch to other ids to see the empty
 * and failing cases.
 */
package com.nordetro.client;

import static com.nordetro.client.Screens.follow;
import static com.nordetro.client.Screens.intent;
import static com.nordetro.client.Screens.open;
import static com.nordetro.client.Screens.row;
import static com.nordetro.client.Screens.text;
import static com.nordetro.client.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.activity.BuyersComplaintsActivity;
import com.nordetro.client.activity.CashierActivity;
import com.nordetro.client.activity.ComplainsListActivity;
import com.nordetro.client.activity.ComplaintsResultActivity;
import com.nordetro.client.activity.LogisticsDetailsActivity;
import com.nordetro.client.activity.OrderAppraiseActivity;
import com.nordetro.client.activity.OrderDetailsActivity;
import com.nordetro.client.activity.PayAgentDetail;
import com.nordetro.client.activity.PayAgentListActivity;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.BaseBean;
import com.nordetro.client.netWork.PayerGetDetail;
import com.nordetro.client.netWork.RefuseToPayForAnother;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AftersaleTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Runs before every test, so each flow starts as member 1.
	 */
	@Before
	public void login() {
		NordeTroApplication.getInstance().setUserId(1);
	}

	/**
	 * Reads the order record as it now stands in the store, so values checked after an action
	 * reflect the change.
	 */
	private JSONObject order(int orderId) {
		return backend.server.store().find("orders", "orderId", orderId);
	}

	/** The order details screen (orders area) as its list opens it; clicking id waits for the order. */
	private OrderDetailsActivity details(int orderId, int state, final int id) throws Exception {
		final OrderDetailsActivity details = open(OrderDetailsActivity.class,
				intent(OrderDetailsActivity.class).putExtra("orderid", orderId).putExtra("orderState", state));
		// The button acts only once the order details have loaded, so it is clicked again on each
		// round until an activity is started. peek leaves that intent queued for the caller or
		// follow to take.
		until(() -> {
			details.findViewById(id).performClick();
			return shadowOf(details).peekNextStartedActivity() != null;
		});
		return details;
	}

	@Test
	public void trackAShipment() throws Exception {
		// Order 9002 is in state 30, where the second button opens shipment tracking.
		final LogisticsDetailsActivity track = follow(details(9002, 30, R.id.details_bt2), LogisticsDetailsActivity.class);
		until(() -> text(track, R.id.goods_static).length() > 0);
		assertEquals("运输中 SD1000000001 顺达快递", text(track, R.id.goods_static) + " "
				+ text(track, R.id.logistics_num) + " " + text(track, R.id.logistics_type));
		ListView tracks = (ListView) track.findViewById(R.id.logistics_list);
		// The track list has one row per track stored on the order, and row 0 holds the first
		// track's text.
		assertEquals(order(9002).getJSONArray("tracks").size(), tracks.getCount());
		assertTrue(row(tracks, 0), row(tracks, 0).contains(order(9002).getJSONArray("tracks").getJSONObject(0).getString("trackContent")));
	}

	/** A middle rating with a comment becomes the goods' comment; the order cannot be appraised twice. */
	@Test
	public void appraiseAFinishedOrderOnce() throws Exception {
		// Order 9003 is in state 40, where the first button opens appraisal. The intent is kept so
		// that the same appraisal can be opened a second time.
		Intent intent = shadowOf(details(9003, 40, R.id.details_bt1)).getNextStartedActivity();
		final OrderAppraiseActivity appraise = open(OrderAppraiseActivity.class, intent);
		ListView list = (ListView) appraise.findViewById(R.id.lv_appraise);
		View row = list.getAdapter().getView(0, null, list);
		((RadioGroup) row.findViewById(R.id.rg_appraise)).check(R.id.appraise_middle);
		((EditText) row.findViewById(R.id.edit_appraise)).setText("还行，有点色差");
		JSONArray comments = backend.server.store().list("goodsComments");
		// Counting before the submit lets the test check that exactly one comment was added, and
		// that none is added later.
		int before = comments.size();
		appraise.findViewById(R.id.bt_submit).performClick();
		until(appraise::isFinishing);
		JSONObject comment = comments.getJSONObject(comments.size() - 1);
		assertEquals(before + 1, comments.size());
		// The middle rating is stored as score 3 for goods 102, together with the typed comment.
		assertEquals("102 3 还行，有点色差", comment.get("gevalGoodsId") + " " + comment.get("gevalScores") + " "
				+ comment.get("gevalContent"));
		assertEquals(0, order(9003).getIntValue("ifEvaluation"));

		final OrderAppraiseActivity again = open(OrderAppraiseActivity.class, intent);
		again.findViewById(R.id.bt_submit).performClick();
		// A second appraisal of the same order must fail with "评价失败" and add no comment.
		until(() -> "评价失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, comments.size());
	}

	@Test
	public void aClearedAppraiseCommentIsNotSubmitted() throws Exception {
		Intent intent = shadowOf(details(9003, 40, R.id.details_bt1)).getNextStartedActivity();
		final OrderAppraiseActivity appraise = open(OrderAppraiseActivity.class, intent);
		ListView list = (ListView) appraise.findViewById(R.id.lv_appraise);
		EditText comment = (EditText) list.getAdapter().getView(0, null, list).findViewById(R.id.edit_appraise);
		comment.setText("还行");
		// Typing and then clearing must submit an empty comment, not the earlier "还行".
		comment.setText("");
		JSONArray comments = backend.server.store().list("goodsComments");
		appraise.findViewById(R.id.bt_submit).performClick();
		until(appraise::isFinishing);
		assertEquals("", comments.getJSONObject(comments.size() - 1).getString("gevalContent"));
	}

	@Test
	public void complainAboutABoughtItem() throws Exception {
		OrderDetailsActivity details = open(OrderDetailsActivity.class,
				intent(OrderDetailsActivity.class).putExtra("orderid", 9002).putExtra("orderState", 30));
		final ListView lines = (ListView) details.findViewById(R.id.details_listview);
		// The order's single goods line appears only after the details load.
		until(() -> lines.getAdapter() != null && lines.getCount() == 1);
		lines.getAdapter().getView(0, null, lines).findViewById(R.id.details_item_bt).performClick();
		final BuyersComplaintsActivity complain = follow(details, BuyersComplaintsActivity.class);
		// Empty content is refused on the device with a toast before any request, so no wait is
		// needed.
		complain.findViewById(R.id.bt_submit).performClick();
		assertEquals("请填写投诉内容", ShadowToast.getTextOfLatestToast());
		((EditText) complain.findViewById(R.id.et_content)).setText("坚果有几袋受潮了");
		complain.findViewById(R.id.bt_submit).performClick();
		until(complain::isFinishing);
		JSONObject line = order(9002).getJSONArray("goodsList").getJSONObject(0);
		JSONObject complaint = backend.server.store().find("complaints", "complainId", line.get("complainId"));
		// The goods line gets ifComplain 2 and the complainId of the new complaint, which is
		// stored with state 1.
		assertEquals(2, line.getIntValue("ifComplain"));
		assertEquals("坚果有几袋受潮了 每日坚果礼盒 1", complaint.get("content") + " " + complaint.get("goodsName") + " "
				+ complaint.get("complainState"));
	}

	/** My complaints, newest first; a tap shows how the complaint was handled. */
	@Test
	public void myComplaintsAndAComplaintsResult() throws Exception {
		final ComplainsListActivity mine = open(ComplainsListActivity.class, intent(ComplainsListActivity.class));
		final ListView list = (ListView) mine.findViewById(R.id.lv_complains);
		until(() -> list.getAdapter() != null);
		// Member 1 has one complaint in the seed data, already handled.
		assertEquals(1, list.getCount());
		assertTrue(row(list, 0), row(list, 0).contains("碎花连衣裙") && row(list, 0).contains("已处理"));
		list.performItemClick(null, 0, 0);
		final ComplaintsResultActivity result = follow(mine, ComplaintsResultActivity.class);
		until(() -> text(result, R.id.tv_handle_content).length() > 0);
		assertEquals("裙子袖口有线头 已处理 商家已致歉，并补偿10元余额", text(result, R.id.tv_content) + " "
				+ text(result, R.id.tv_state) + " " + text(result, R.id.tv_handle_content));
	}

	@Test
	public void complaintsListTellsNoneAndFailure() throws Exception {
		// Member 2 has no complaints and sees the empty message. Unknown user 99 makes the request
		// fail and sees the failure message.
		NordeTroApplication.getInstance().setUserId(2);
		final ComplainsListActivity none = open(ComplainsListActivity.class, intent(ComplainsListActivity.class));
		until(() -> "目前无任何投诉！".equals(text(none, R.id.tv_none)));
		NordeTroApplication.getInstance().setUserId(99);
		final ComplainsListActivity failed = open(ComplainsListActivity.class, intent(ComplainsListActivity.class));
		until(() -> "获取列表失败！".equals(text(failed, R.id.tv_none)));
	}

	/** The waiting ask (seed: member 2 asks member 1) opened from the list, then refused. */
	@Test
	public void refuseAnAskToPayForAnother() throws Exception {
		final PayAgentListActivity asks = open(PayAgentListActivity.class, intent(PayAgentListActivity.class));
		final ListView list = (ListView) asks.findViewById(R.id.list);
		// Member 1 sees two asks, and the waiting one is first.
		until(() -> list.getCount() == 2);
		list.performItemClick(null, 0, 0);
		final PayAgentDetail detail = follow(asks, PayAgentDetail.class);
		until(() -> text(detail, R.id.tv_price).length() > 0);
		assertEquals("-137.00 碎花连衣裙 x1 等待付款", text(detail, R.id.tv_price) + " "
				+ text(detail, R.id.tv_order_detail) + " " + text(detail, R.id.tv_status));
		// A waiting ask shows the accept and refuse buttons.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_bt).getVisibility());
		detail.findViewById(R.id.bt_refuse).performClick();
		until(detail::isFinishing);
		assertEquals("已拒绝代付", ShadowToast.getTextOfLatestToast());
		// Refusing sets the ask's state to 3.
		assertEquals(3, backend.server.store().find("subPays", "subPayId", 1).getIntValue("subPayState"));
	}

	/** Paying the ask with member 1's balance pays member 2's order under its paySn. */
	@Test
	public void payAnAskThroughTheCashier() throws Exception {
		final PayAgentDetail detail = open(PayAgentDetail.class,
				intent(PayAgentDetail.class).putExtra("subPayId", 1).putExtra("subPayState", 1));
		until(() -> text(detail, R.id.tv_price).length() > 0);
		detail.findViewById(R.id.bt_sure).performClick();
		final CashierActivity cashier = follow(detail, CashierActivity.class);
		assertEquals("￥137.00", text(cashier, R.id.cashier_price));
		// Gives member 1 a known pay password in the store so that the cashier accepts the one
		// typed below.
		backend.server.store().member(1).put("payPassword", "246810");
		cashier.findViewById(R.id.cashier_balance_cb).performClick();
		((EditText) cashier.findViewById(R.id.cashier_password)).setText("246810");
		cashier.findViewById(R.id.cashier_pay).performClick();
		until(cashier::isFinishing);
		// Paying marks the ask as 2, moves order 9202 to state 20, and takes 137.00 from member
		// 1's 1000.00, leaving 863.00.
		assertEquals(2, backend.server.store().find("subPays", "subPayId", 1).getIntValue("subPayState"));
		assertEquals(20, order(9202).getIntValue("orderState"));
		assertEquals("863.00", backend.server.store().member(1).getString("userBalance"));
	}

	/** An ask no longer waiting shows no buttons; only its payer sees or refuses it, once. */
	@Test
	public void onlyAWaitingAskOfThePayerCanBeRefused() throws Exception {
		final PayAgentDetail refused = open(PayAgentDetail.class,
				intent(PayAgentDetail.class).putExtra("subPayId", 2).putExtra("subPayState", 3));
		until(() -> "已拒绝".equals(text(refused, R.id.tv_status)));
		assertEquals(View.GONE, refused.findViewById(R.id.ll_bt).getVisibility());

		// The requests are made directly without a screen. For these arguments the detail reply
		// has no body, and status 2 marks a refused refusal.
		assertNull(new PayerGetDetail().request(2, 1).body);
		assertEquals(2, new RefuseToPayForAnother().request(2, 1).status);
		// The first refusal of the waiting ask returns status 0, and repeating it returns 2.
		BaseBean refuse = new RefuseToPayForAnother().request(1, 1);
		assertEquals(0, refuse.status);
		assertEquals(2, new RefuseToPayForAnother().request(1, 1).status);
	}
}
