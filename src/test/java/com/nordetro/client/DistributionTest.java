/*
 * Drives the distributor screens (wallet, withdrawal, phone binding, goods sharing, member
 * management, profit reports and settlement) through Robolectric against the local BackendServer,
 * logged in as user 1 by the @Before method. Tests change the server's Store to set up a case and
 * read it afterwards to check what the screens sent. The helpers share one pattern: open() builds
 * and sets up an activity, and the test acts on its views. until() then keeps idling the main
 * looper until a condition over views, toasts or the Store holds, because requests finish on other
 * threads and report back through that looper.
 */
package com.nordetro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.activity.*;
import com.nordetro.client.app.NordeTroApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import backend.Store;

/** The distribution jobs, clicked through against the stand-in as demo (userId 1, a distributor). */
@RunWith(RobolectricTestRunner.class)
public class DistributionTest {
	@Rule
	public Backend backend = new Backend();

	@Before
	public void login() {
		// Every test starts as user 1; tests that need another member override this afterwards.
		NordeTroApplication.getInstance().setUserId(1);
	}

	private Store store() {
		// The Store behind the running server; changes made here are what the screens' next
		// requests see.
		return backend.server.store();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static <T extends Activity> T open(Class<T> type) {
		// An empty Intent carries no extras, so the screen opens with its defaults.
		return open(type, new Intent());
	}

	/**
	 * Checks up to 200 times, about ten seconds with 50 ms sleeps, idling the main looper before
	 * each check so posted callbacks run first; on timeout the message includes the latest toast
	 * to show what the app last reported.
	 */
	private static void until(Callable<Boolean> shown) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (shown.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("never shown; last toast: " + ShadowToast.getTextOfLatestToast());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after the click runs whatever the click posted to the main looper before the test
		// goes on.
		ShadowLooper.idleMainLooper();
	}

	/** Clicks the view and returns the screen it opens. */
	private static Intent opens(Activity a, View v) throws Exception {
		v.performClick();
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it found, since a lambda only
		// captures effectively final locals; getNextStartedActivity removes the intent it returns,
		// so it must be kept the first time it is non-null.
		until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	private static Intent opens(Activity a, int id) throws Exception {
		return opens(a, a.findViewById(id));
	}

	private static String screen(Intent intent) {
		// A component in the activity package has a short name such as .activity.WalletActivity,
		// and the replace turns it into WalletActivity.
		return intent.getComponent().getShortClassName().replace(".activity.", "");
	}

	private static int rows(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		// -1 means no adapter is set yet, which keeps it apart from a loaded list with 0 rows.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
	}

	private static View row(Activity a, int listId, int position) {
		ListView lv = (ListView) a.findViewById(listId);
		// Builds a fresh row from the adapter instead of reading one laid out by the ListView, so
		// texts and buttons are reachable even if the list was never drawn.
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void walletShowsBalancesAndOpensRechargesAndWithdrawal() throws Exception {
		WalletActivity wallet = open(WalletActivity.class);
		// The balance comes from an async request, so it is awaited instead of asserted at once.
		until(() -> text(wallet, R.id.account_balance).equals("￥1000.00"));
		assertEquals("￥0.00", text(wallet, R.id.account_freeze));
		assertEquals("RechargedetaillListActivity", screen(opens(wallet, R.id.recharge_detail_view)));
		assertEquals("PayOne", screen(opens(wallet, R.id.recharge_online_view)));
		// demo has a phone bound: straight to the withdrawal form
		assertEquals("WithdrawThree", screen(opens(wallet, R.id.draw_money)));
	}

	@Test
	public void rechargeRecordsListThePaidRecharges() throws Exception {
		RechargedetaillListActivity list = open(RechargedetaillListActivity.class);
		// Rows exist only after the list request answers, so the count is awaited before the first
		// row is read.
		until(() -> rows(list, R.id.lv) == 3);
		View first = row(list, R.id.lv, 0);
		assertEquals("CZ202611080002", ((TextView) first.findViewById(R.id.recharge_sn)).getText().toString());
		assertEquals("￥500.00", ((TextView) first.findViewById(R.id.recharge_amount)).getText().toString());
	}

	@Test
	public void bindAPhoneWithTheSmsCode() throws Exception {
		NordeTroApplication.getInstance().setUserId(13); // nophone: the seed binds no phone to it
		WalletActivity wallet = open(WalletActivity.class);
		until(() -> text(wallet, R.id.account_balance).equals("￥100.00"));
		Intent intro = opens(wallet, R.id.draw_money);
		assertEquals("WithdrawOne", screen(intro));
		WithdrawOne one = open(WithdrawOne.class, intro);
		WithdrawTwo two = open(WithdrawTwo.class, opens(one, R.id.withone_binding));
		type(two, R.id.withtwo_phone, "13912345678");
		click(two, R.id.withtwo_getcode);
		until(() -> store().code("13912345678") != null);
		// Types a code that surely differs from the one the server issued (111111 if that code is
		// 000000, otherwise 000000), so the first commit must be refused.
		type(two, R.id.withtwo_code, "000000".equals(store().code("13912345678")) ? "111111" : "000000");
		click(two, R.id.withtwo_commit);
		until(() -> "设置绑定手机失败".equals(ShadowToast.getTextOfLatestToast()));
		// Now the right code from the Store; a successful bind opens WithdrawThree and writes the
		// phone to member 13.
		type(two, R.id.withtwo_code, store().code("13912345678"));
		assertEquals("WithdrawThree", screen(opens(two, R.id.withtwo_commit)));
		assertEquals("13912345678", store().member(13).getString("phoneNum"));
	}

	@Test
	public void anEmptyBindAnswerClosesTheLoadingDialog() throws Exception {
		// Registers an empty application/json body for the setPhoneNum.do path, so the commit gets
		// an answer with no content; the test passes once the latest dialog exists and is no
		// longer showing.
		store().putFile("/cct-shop-web/passwordController/setPhoneNum.do", "application/json", new byte[0]);
		WithdrawTwo two = open(WithdrawTwo.class);
		type(two, R.id.withtwo_phone, "13912345678");
		type(two, R.id.withtwo_code, "123456");
		click(two, R.id.withtwo_commit);
		until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Opens the wallet as user 1, waits for its balance, follows the withdrawal button to
	 * WithdrawThree and fills every field with the given amount and pay password, leaving the
	 * commit to the caller.
	 */
	private WithdrawThree withdrawForm(String amount, String password) throws Exception {
		WalletActivity wallet = open(WalletActivity.class);
		until(() -> text(wallet, R.id.account_balance).equals("￥1000.00"));
		WithdrawThree three = open(WithdrawThree.class, opens(wallet, R.id.draw_money));
		// The form shows the usable balance without the currency sign the wallet uses.
		assertEquals("1000.00", text(three, R.id.withthree_camount));
		type(three, R.id.withthree_amount, amount);
		type(three, R.id.withthree_bank_e, "工商银行");
		type(three, R.id.withthree_branchinfo_e, "杭州西湖支行");
		type(three, R.id.withthree_account_e, "6222020200001234567");
		type(three, R.id.withthree_name_e, "张三");
		type(three, R.id.withthree_password_e, password);
		return three;
	}

	@Test
	public void withdrawMovesTheAmountToTheFrozenBalance() throws Exception {
		// Gives member 1 a pay password and marks it as set, so the commit passes the pay-password
		// check.
		store().member(1).put("payPassword", "654321");
		store().member(1).put("setPayPwd", 1);
		WithdrawThree three = withdrawForm("200", "654321");
		assertEquals("WithdrawFour", screen(opens(three, R.id.withthree_commit)));
		assertTrue(three.isFinishing());
		// A 200 withdrawal from 1000.00 leaves 800.00 usable and moves 200.00 into the frozen
		// balance on the server.
		assertEquals("800.00 200.00", store().member(1).getString("userBalance") + " "
				+ store().member(1).getString("freezeBalance"));
		WithdrawFour four = open(WithdrawFour.class);
		click(four, R.id.withfour_finish);
		assertTrue(four.isFinishing());
	}

	@Test
	public void withdrawalRefusals() throws Exception {
		// 1000.01 is one cent over the 1000.00 balance; the toast is asserted right after the
		// click, so the refusal needs no request.
		WithdrawThree three = withdrawForm("1000.01", "654321");
		click(three, R.id.withthree_commit);
		assertEquals("提现金额不能超过可用余额", ShadowToast.getTextOfLatestToast());
		// no pay password yet: the dialog leads to setting one
		type(three, R.id.withthree_amount, "100");
		click(three, R.id.withthree_commit);
		View[] dialog = new View[1];
		// The dialog is recognised by its cancel button, and that button is the one clicked to
		// reach SetpayPasswordActivity.
		until(() -> ShadowDialog.getLatestDialog() != null
				&& (dialog[0] = ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_cancel)) != null);
		assertEquals("SetpayPasswordActivity", screen(opens(three, dialog[0])));
		// a wrong pay password
		store().member(1).put("payPassword", "123456");
		store().member(1).put("setPayPwd", 1);
		// A pay password is now set but differs from the typed 654321, so the server refuses and
		// the balance stays at 1000.00.
		click(three, R.id.withthree_commit);
		until(() -> "提现申请失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1000.00", store().member(1).getString("userBalance"));
	}

	@Test
	public void hubOpensEveryTile() throws Exception {
		MydistributionAtivity hub = open(MydistributionAtivity.class);
		// tiles and screens are parallel arrays: the tile at index i must open the class at index
		// i, so both lists change together.
		int[] tiles = { R.id.distribution_goods, R.id.vip_list, R.id.add_vip, R.id.profit_manager,
				R.id.share_manager, R.id.collect_goods, R.id.get_money };
		Class<?>[] screens = { DistributionGoodsListActivity.class, MemberManagerAtivity.class,
				AddMemberActivity.class, HarvestManagerAtivity.class, ShareManagerActivity.class,
				FavoritesAndHistoryActivity.class, SettleAccountsAtivity.class };
		for (int i = 0; i < tiles.length; i++) {
			assertEquals(screens[i].getName(), opens(hub, tiles[i]).getComponent().getClassName());
		}
	}

	@Test
	public void goodsListSearchesAndSharesAGoods() throws Exception {
		DistributionGoodsListActivity list = open(DistributionGoodsListActivity.class);
		until(() -> rows(list, R.id.lv) > 0);
		// The row count before searching, so the filtered result can be shown to be smaller.
		int all = rows(list, R.id.lv);
		// The keyword is the name of the first goods in the server's data, so the search is sure
		// to match at least one row.
		JSONObject goods = store().list("goods").getJSONObject(0);
		type(list, R.id.et_keyword, goods.getString("goodsName"));
		click(list, R.id.bt_search);
		until(() -> rows(list, R.id.lv) < all);
		assertEquals(goods.getString("goodsName"),
				((TextView) row(list, R.id.lv, 0).findViewById(R.id.goods_name)).getText().toString());
		Intent share = opens(list, row(list, R.id.lv, 0).findViewById(R.id.bt_share_goods));
		assertEquals(goods.getIntValue("goodsId"), share.getIntExtra("goods_id", 0));
		// A keyword no goods has empties the list and shows the no-goods view.
		type(list, R.id.et_keyword, "没有这个商品");
		click(list, R.id.bt_search);
		until(() -> list.findViewById(R.id.tv_no_goods).getVisibility() == View.VISIBLE);
	}

	@Test
	public void shareAGoodsWithTheCheckedMember() throws Exception {
		InnerShareActivity share = open(InnerShareActivity.class, new Intent().putExtra("goods_id", 101));
		// User 1 has two members to share with; sharing with none checked is refused with a toast.
		until(() -> rows(share, R.id.lv) == 2);
		click(share, R.id.bt_share);
		assertEquals("选择一个好友分享吧！", ShadowToast.getTextOfLatestToast());
		((CheckBox) row(share, R.id.lv, 0).findViewById(R.id.cb)).setChecked(true);
		click(share, R.id.bt_share);
		until(share::isFinishing);
		// The share is found by its sender and records member 11 as receiver and goods 101 from
		// the intent extra.
		JSONObject sent = store().find("shareMessages", "fromUserId", 1);
		assertEquals("11 101", sent.getString("toUserId") + " " + sent.getString("goodsId"));
		assertEquals(2, store().list("shareMessages").size()); // the seed's and this one
	}

	@Test
	public void shareToALapsedLoginShowsNoMembers() throws Exception {
		// With user 99 logged in, the share screen finds no members and shows its no-info view.
		NordeTroApplication.getInstance().setUserId(99);
		InnerShareActivity share = open(InnerShareActivity.class, new Intent().putExtra("goods_id", 101));
		until(() -> share.findViewById(R.id.tv_no_info).getVisibility() == View.VISIBLE);
	}

	@Test
	public void memberListDeletesAMember() throws Exception {
		MemberManagerAtivity members = open(MemberManagerAtivity.class);
		until(() -> rows(members, R.id.detaillsit) == 2);
		row(members, R.id.detaillsit, 0).findViewById(R.id.btn_delete_member).performClick();
		until(() -> rows(members, R.id.detaillsit) == 1);
		// Deleting detaches the member from its inviter: member 11 still exists on the server,
		// with inviteUserId set to -1.
		assertEquals(-1, store().member(11).getIntValue("inviteUserId"));
	}

	@Test
	public void addAMemberWhoCanLogIn() throws Exception {
		AddMemberActivity add = open(AddMemberActivity.class);
		type(add, R.id.user_name, "vip03");
		type(add, R.id.psw, "abc123");
		type(add, R.id.re_psw, "abc123");
		type(add, R.id.real_name, "王五");
		type(add, R.id.phone_num, "13800000013");
		type(add, R.id.email, "vip03@example.com");
		Intent area = opens(add, R.id.address);
		// Feeds the area picker's result straight back to the form instead of running the picker;
		// the form keeps the three names and the last id.
		shadowOf(add).receiveResult(area, Activity.RESULT_OK, new Intent().putExtra("province_name", "江苏省")
				.putExtra("city_name", "南京市").putExtra("area_name", "鼓楼区").putExtra("province_id", "12")
				.putExtra("city_id", "1201").putExtra("area_id", "120102"));
		type(add, R.id.street, "中山路1号");
		click(add, R.id.submit);
		until(add::isFinishing);
		JSONObject m = store().find("members", "userName", "vip03");
		// The new member has user 1 as inviter, keeps the typed password, and stores the area
		// names joined by spaces together with the id of the last level.
		assertEquals("1 abc123 江苏省 南京市 鼓楼区 120102", m.getString("inviteUserId") + " " + m.getString("password")
				+ " " + m.getString("areaInfo") + " " + m.getString("areaId"));
	}

	@Test
	public void editAMemberFromTheList() throws Exception {
		MemberManagerAtivity members = open(MemberManagerAtivity.class);
		until(() -> rows(members, R.id.detaillsit) == 2);
		// the row hides its edit button; its click still leads to the edit form
		View edit = row(members, R.id.detaillsit, 1).findViewById(R.id.but_edit_member);
		AddMemberActivity add = open(AddMemberActivity.class, opens(members, edit));
		assertEquals("vip02 李四", text(add, R.id.user_name) + " " + text(add, R.id.real_name));
		type(add, R.id.phone_num, "13800000011");
		click(add, R.id.submit);
		// A phone number the server already has is refused with a toast, and the form stays open
		// for another try.
		until(() -> "手机号已存在".equals(ShadowToast.getTextOfLatestToast()));
		type(add, R.id.street, "文一路99号");
		type(add, R.id.phone_num, "13800000099");
		click(add, R.id.submit);
		until(add::isFinishing);
		// The edit updates member 12 in place; sex and areaId keep their earlier values because
		// the form left them unchanged.
		assertEquals("13800000099 文一路99号 2 330106", store().member(12).getString("phoneNum") + " "
				+ store().member(12).getString("addressDetail") + " " + store().member(12).getString("sex") + " "
				+ store().member(12).getString("areaId"));
	}

	@Test
	public void profitOverviewAndPeriodDetail() throws Exception {
		// Moves the third profit record to the current time, so the day period has exactly one row
		// to show.
		store().list("profits").getJSONObject(2).put("createTime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		HarvestManagerAtivity overview = open(HarvestManagerAtivity.class);
		until(() -> text(overview, R.id.tv_money).equals("￥518.60"));
		Intent day = opens(overview, R.id.harvest_day);
		// The day tile sends period type 1; the date-range screen sends type 6 instead.
		assertEquals(1, day.getIntExtra("type", 0));
		assertEquals("HarvestDayChooseAtivity", screen(opens(overview, R.id.harvest_search)));
		HarvestDetailAtivity detail = open(HarvestDetailAtivity.class, day);
		until(() -> rows(detail, R.id.detaillsit) == 1);
		View row = row(detail, R.id.detaillsit, 0);
		assertEquals("202612100003 11 ￥599.00 ￥59.90", ((TextView) row.findViewById(R.id.order_num)).getText() + " "
				+ ((TextView) row.findViewById(R.id.vip_name)).getText() + " "
				+ ((TextView) row.findViewById(R.id.order_price)).getText() + " "
				+ ((TextView) row.findViewById(R.id.get_money)).getText());
	}

	/**
	 * Clicks the layout that opens a DatePickerDialog, sets the date on the latest dialog and
	 * presses its positive button; the month argument is zero-based, as DatePicker expects.
	 */
	private static void pick(Activity a, int layout, int year, int month, int day) {
		a.findViewById(layout).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void profitDetailBetweenTwoPickedDates() throws Exception {
		HarvestDayChooseAtivity choose = open(HarvestDayChooseAtivity.class);
		pick(choose, R.id.start_time_layout, 2026, 10, 15);
		// The end is picked before the start on the calendar; the test only needs the start text
		// to show the pick (month 10 appears as 11, since months count from 0) and the range
		// detail to list two rows.
		pick(choose, R.id.end_time_layout, 2026, 10, 1);
		assertEquals("2026-11-15", text(choose, R.id.start_time));
		Intent range = opens(choose, R.id.goto_detail);
		assertEquals(6, range.getIntExtra("type", 0));
		HarvestDetailAtivity detail = open(HarvestDetailAtivity.class, range);
		until(() -> rows(detail, R.id.detaillsit) == 2);
		// Type 1 without a range asks for the day period, which has no profits here, so the
		// no-match view appears.
		HarvestDetailAtivity none = open(HarvestDetailAtivity.class, new Intent().putExtra("type", 1));
		until(() -> none.findViewById(R.id.tv_no_match).getVisibility() == View.VISIBLE);
	}

	@Test
	public void invitationQrStatisticsAndShare() throws Exception {
		ShareManagerActivity share = open(ShareManagerActivity.class);
		// The invitation QR image is set when the screen is created, before any request answers.
		assertNotNull(((ImageView) share.findViewById(R.id.invitation)).getDrawable());
		until(() -> text(share, R.id.vip_count).equals("2"));
		assertEquals("3 518.60 1 0", text(share, R.id.complete) + " " + text(share, R.id.get_money) + " "
				+ text(share, R.id.message_count) + " " + text(share, R.id.share_goods));
		Intent chooser = opens(share, R.id.share_button);
		// The share button starts a chooser, and the ACTION_SEND intent is wrapped inside it as
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void settleTheProfitsToABankCard() throws Exception {
		SettleAccountsAtivity settle = open(SettleAccountsAtivity.class);
		until(() -> text(settle, R.id.tv_accounts).contains("518.60"));
		assertEquals(View.GONE, settle.findViewById(R.id.tv_settle_accounts).getVisibility());
		type(settle, R.id.et_name, "张三");
		type(settle, R.id.et_bank_name, "工商银行");
		type(settle, R.id.et_card_id, "6222020200001234567");
		type(settle, R.id.et_bank_address, "杭州");
		click(settle, R.id.bt_commit);
		until(settle::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		// The whole 518.60 is requested at once, together with the typed card number.
		JSONObject apply = store().list("profitWithdrawals").getJSONObject(0);
		assertEquals("518.60 6222020200001234567", apply.getString("amount") + " " + apply.getString("accountNo"));
		// all settled now: nothing left, and the form can't be sent
		SettleAccountsAtivity again = open(SettleAccountsAtivity.class);
		until(() -> text(again, R.id.tv_accounts).contains("0.00"));
		assertFalse(again.findViewById(R.id.bt_commit).isClickable());
	}
}
