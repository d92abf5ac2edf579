/*
 * Robolectric tests that drive the account screens by typing into views and clicking buttons, then
 * check both what the screen shows and what the backend store recorded. Each screen is built by
 * open, which runs the activity's full setup lifecycle with the given extras. Requests finish in
 * the background, so every check that depends on a reply goes through until, which drains the main
 * looper and polls a condition. Tests that need a signed-in user set the application's user id
 * first. Two tests point OkHttpClientManager's server property at an unreachable port to force a
 * request to fail.
 */
package com.nordetro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.activity.AddressListActivity;
import com.nordetro.client.activity.AddressSelectDialog;
import com.nordetro.client.activity.EditAddressActivity;
import com.nordetro.client.activity.FindPasswordActivity;
import com.nordetro.client.activity.LoginActivity;
import com.nordetro.client.activity.PersonalInfoActivity;
import com.nordetro.client.activity.RegisterActivity;
import com.nordetro.client.activity.ServiceAboutActivity;
import com.nordetro.client.activity.ServiceHelp;
import com.nordetro.client.activity.ServiceSettingActivity;
import com.nordetro.client.activity.SetpayPasswordActivity;
import com.nordetro.client.activity.wholesale.WholeSaleMainActivity;
import com.nordetro.client.app.Constants;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.Address;
import com.nordetro.client.bean.MemberInfo;
import com.nordetro.client.dbutils.UserInfoDBUtil;
import com.nordetro.client.netWork.GetMemberInfo;
import com.nordetro.client.netWork.GetShippingAddressList;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.utils.SpUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * JUnit builds a new test instance for each test method, so each test reaches the server and
	 * its store through this field.
	 */
	@Rule
	public Backend backend = new Backend();

	/**
	 * The tests call find, member, code and list on this store to see what the app sent and what
	 * it changed.
	 */
	private Store store() {
		return backend.server.store();
	}

	private static NordeTroApplication app() {
		return NordeTroApplication.getInstance();
	}

	/**
	 * The explicit intent targets type and copies all extras from the given intent. setup() then
	 * runs create, start, post-create, resume and visible, so the views are ready when the
	 * instance is returned.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent extras) {
		return Robolectric.buildActivity(type, new Intent(app(), type).putExtras(extras)).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Tries up to 200 times with 50 ms sleeps, about ten seconds in all. Each round first runs
	 * everything queued on the main looper, so replies that background requests posted reach the
	 * UI, and only then checks the condition. On timeout the message carries the latest toast, to
	 * show what the screen last reported.
	 */
	private static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
	}

	/**
	 * showedToast matches any toast shown so far in the test, not only the latest one, so an
	 * earlier toast with the same text also counts.
	 */
	private static void untilToast(String text) throws InterruptedException {
		until(() -> ShadowToast.showedToast(text));
	}

	/**
	 * getNextStartedActivity removes the intent from the queue, so each call returns the next
	 * activity that was started. It throws NullPointerException if none was started.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Sends the code to the phone by the screen's button and types the code the stand-in issued. */
	private void smsCode(Activity a, int button, String phone, int codeField) throws InterruptedException {
		// The click asks the server for a code. The store holds it per phone number only once that
		// request arrives, so the code is read only after the wait.
		a.findViewById(button).performClick();
		until(() -> store().code(phone) != null);
		type(a, codeField, store().code(phone));
	}

	@Test
	public void logInThenAddsTheGoodsToTheCart() throws Exception {
		// With these extras the login screen should add 2 of spec 1012 to the cart after a good
		// login, which the last assertions check against the store.
		Intent extras = new Intent().putExtra("goodsId", 1012).putExtra("goodsNum", 2).putExtra("flag", true);
		LoginActivity login = open(LoginActivity.class, extras);
		type(login, R.id.user_name, "demo");
		// A wrong password must give the error toast and leave the screen open, so that the second
		// attempt with 123456 runs on the same screen.
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.login_but).performClick();
		untilToast("账户或者密码不正确");
		type(login, R.id.password, "123456");
		login.findViewById(R.id.login_but).performClick();
		until(login::isFinishing);
		// On success the screen finishes with result code 10086 and isLogined set to true.
		assertEquals(10086, shadowOf(login).getResultCode());
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("isLogined", false));
		assertEquals(1, app().getUserId());
		// After login the password must not stay in the user_pre preferences.
		assertFalse(app().getSharedPreferences("user_pre", Context.MODE_PRIVATE).contains("psw"));
		// Member 1's balance is expected with two decimals, as "1000.00".
		assertEquals("1000.00", Constants.userBalance);
		// The cart request can still be running after the screen finishes, so its toast gets a
		// separate wait.
		untilToast("加入购物车成功");
		JSONObject line = store().find("carts", "specId", 1012);
		assertEquals(1, line.getIntValue("userId"));
		assertEquals(2, line.getIntValue("count"));
	}

	@Test
	public void registerWithTheSmsCode() throws Exception {
		// The inviteUserId extra is expected to reach the new member record as its inviteUserId.
		RegisterActivity register = open(RegisterActivity.class, new Intent().putExtra("inviteUserId", 1));
		type(register, R.id.phone_num, "13900000009");
		smsCode(register, R.id.get_code, "13900000009", R.id.code_number);
		type(register, R.id.user_name, "xiaoming");
		type(register, R.id.password, "abc123");
		type(register, R.id.re_password, "abc123");
		register.findViewById(R.id.register_but).performClick();
		until(register::isFinishing);
		JSONObject member = store().find("members", "userName", "xiaoming");
		assertEquals("13900000009", member.getString("phoneNum"));
		assertEquals(1, member.getIntValue("inviteUserId"));
	}

	@Test
	public void registerRefusesAWrongCodeAndATakenPhone() throws Exception {
		RegisterActivity register = open(RegisterActivity.class, new Intent());
		// This phone number is already registered in the seed data, so the first submit is refused
		// even with a valid code.
		type(register, R.id.phone_num, "13800000002");
		smsCode(register, R.id.get_code, "13800000002", R.id.code_number);
		type(register, R.id.user_name, "xiaoming");
		type(register, R.id.password, "abc123");
		type(register, R.id.re_password, "abc123");
		register.findViewById(R.id.register_but).performClick();
		untilToast("手机号码已注册");
		// The same screen is then refused again with a bad code. "注册失败" is checked by untilToast,
		// which also matches earlier toasts, so the assertions below make sure nothing was saved.
		type(register, R.id.code_number, "x");
		register.findViewById(R.id.register_but).performClick();
		untilToast("注册失败");
		assertFalse(register.isFinishing());
		assertNull(store().find("members", "userName", "xiaoming"));
	}

	@Test
	public void resetTheForgottenPassword() throws Exception {
		FindPasswordActivity find = open(FindPasswordActivity.class, new Intent());
		// An unregistered number is refused when the code is requested, before any code is issued.
		type(find, R.id.user_name, "13900000008");
		find.findViewById(R.id.get_code).performClick();
		untilToast("该手机号未注册");
		type(find, R.id.user_name, "13800000001");
		smsCode(find, R.id.get_code, "13800000001", R.id.code_number);
		type(find, R.id.new_psw, "654321");
		type(find, R.id.re_new_psw, "654321");
		find.findViewById(R.id.find_password).performClick();
		until(find::isFinishing);
		// Member 1 owns phone 13800000001, so the new password must appear on that record.
		assertEquals("654321", store().member(1).getString("password"));
	}

	@Test
	public void profileShowsTheMemberAndItsEntriesAskForLogin() throws Exception {
		// Setting the user id marks the session as signed in without going through the login
		// screen.
		app().setUserId(1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.radio_profile).performClick();
		// The balance text is used as the sign that the member info has arrived; the bean count
		// and code are then read without waiting.
		until(() -> "1000.00".equals(text(main, R.id.user_balance)));
		assertEquals("120", text(main, R.id.zhihui_bean));
		assertEquals("3", text(main, R.id.user_code));
		// Clearing the queue makes each started() below return the activity opened by its own
		// click, not anything queued earlier.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.my_address).performClick();
		assertEquals(AddressListActivity.class.getName(), started(main));
		main.findViewById(R.id.home_setting_layout).performClick();
		assertEquals(ServiceSettingActivity.class.getName(), started(main));
		// With user id 0 the same entry must open LoginActivity instead of the address list.
		app().setUserId(0);
		main.findViewById(R.id.my_address).performClick();
		assertEquals(LoginActivity.class.getName(), started(main));
	}

	@Test
	public void leavingTheProfileBeforeItsRefreshEndsIsQuiet() throws Exception {
		app().setUserId(1);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// A task that blocks on this latch holds AsyncTask's serial executor. Any work the click
		// queues there can then run only after the activity has been destroyed.
		CountDownLatch busy = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		// Nothing listens on port 1 of localhost, so a delayed request fails and its failure
		// callback reaches a destroyed screen.
		System.setProperty(OkHttpClientManager.SERVER_PROPERTY, "http://127.0.0.1:1");
		main.get().findViewById(R.id.radio_profile).performClick();
		main.pause().stop().destroy();
		busy.countDown();
		// Drains the looper for about one second. The test passes as long as no late callback
		// throws.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void editPersonalInfo() throws Exception {
		app().setUserId(1);
		// Fetches member 1 straight from the server and writes it to the local user database,
		// where the screen is expected to find the "demo" user name.
		GetMemberInfo get = new GetMemberInfo();
		MemberInfo info = get.getMemberInfo(get.request(1).RespBody);
		// The row is keyed to member 1 so that getProfile(1) at the end reads the same row.
		info.userId = 1;
		UserInfoDBUtil.getinstanse(app()).insertOrUpdataUser(info);
		PersonalInfoActivity edit = open(PersonalInfoActivity.class, new Intent());
		assertEquals("demo", text(edit, R.id.user_name));

		edit.findViewById(R.id.nickname_layout).performClick();
		Dialog nickname = ShadowDialog.getLatestDialog();
		((EditText) nickname.findViewById(R.id.nickname_edit)).setText("小明");
		nickname.findViewById(R.id.get_nickname).performClick();
		edit.findViewById(R.id.sex_layout).performClick();
		// Item 1 of the sex dialog is expected to be saved as sex 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		edit.findViewById(R.id.age_layout).performClick();
		DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 4 is May and the label reads 1990-5-7.
		birthday.updateDate(1990, 4, 7);
		birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The date callback reaches the label only after the looper runs.
		ShadowLooper.idleMainLooper();
		assertEquals("1990-5-7", text(edit, R.id.age));

		// Choosing a local image starts the gallery with request 13. A gallery result then starts
		// a crop with request 12 whose "output" extra names a file.
		edit.findViewById(R.id.header).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.selecte_local).performClick();
		IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(13, gallery.requestCode);
		shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(12, crop.requestCode);
		// A few bytes written to the crop's output file give the save step a header image to
		// upload.
		FileOutputStream out = new FileOutputStream(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2 });
		out.close();
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		edit.findViewById(R.id.save_personal).performClick();
		until(edit::isFinishing);
		JSONObject member = store().member(1);
		assertEquals("小明 2 1990-5-7", member.getString("nickName") + " " + member.getIntValue("sex") + " "
				+ member.getString("birthday"));
		// The uploaded header is stored under a URL ending in .jpg, and the nickname also reaches
		// the local database.
		assertTrue(member.getString("userHeadUrl").endsWith(".jpg"));
		assertEquals("小明", UserInfoDBUtil.getinstanse(app()).getProfile(1).nickName);
	}

	/**
	 * An adapter set on the list marks the end of the address load.
	 */
	private static ListView addresses(Activity a) throws InterruptedException {
		ListView list = (ListView) a.findViewById(R.id.logistics_list);
		until(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * The row view is built fresh by the adapter, not taken from the laid-out list, so only
	 * listeners the adapter attaches while building the row fire.
	 */
	private static void clickInRow(ListView list, int position, int id) {
		list.getAdapter().getView(position, null, list).findViewById(id).performClick();
	}

	@Test
	public void manageAddresses() throws Exception {
		app().setUserId(1);
		AddressListActivity manage = open(AddressListActivity.class, new Intent());
		ListView list = addresses(manage);
		// Member 1 starts with two addresses. Address 1 is the default in row 0, and address 2 is
		// in row 1.
		assertEquals(2, list.getCount());
		clickInRow(list, 1, R.id.set_default);
		until(() -> store().find("addresses", "addressId", 2).getIntValue("isDefault") == 1);
		// After the reload the new default, address 2, moves to row 0, so row 1 now holds address
		// 1.
		until(() -> ((Address) list.getItemAtPosition(0)).addressId == 2);
		assertEquals(0, store().find("addresses", "addressId", 1).getIntValue("isDefault"));

		// Deleting row 1 removes address 1 only after the confirmation dialog's positive button is
		// pressed.
		clickInRow(list, 1, R.id.btn_delete_address);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> list.getCount() == 1);
		assertNull(store().find("addresses", "addressId", 1));

		clickInRow(list, 0, R.id.btn_edit_address);
		// Editing passes the address as the "address" extra, while adding a new one passes no such
		// extra.
		Intent edit = shadowOf(manage).getNextStartedActivity();
		assertEquals(2, ((Address) edit.getSerializableExtra("address")).addressId);
		manage.findViewById(R.id.add_addresss).performClick();
		assertFalse(shadowOf(manage).getNextStartedActivity().hasExtra("address"));
	}

	@Test
	public void pickTheOrdersAddress() throws Exception {
		app().setUserId(1);
		// The flag extra puts the list in picking mode for an order. Setting a default returns
		// result 6 with the address under "ADDRESS" and leaves the screen open, while tapping a
		// row finishes with that row's address.
		AddressListActivity pick = open(AddressListActivity.class, new Intent().putExtra("flag", true));
		ListView list = addresses(pick);
		clickInRow(list, 1, R.id.set_default);
		until(() -> shadowOf(pick).getResultCode() == 6);
		assertEquals(2, ((Address) shadowOf(pick).getResultIntent().getSerializableExtra("ADDRESS")).addressId);
		assertFalse(pick.isFinishing());
		// After the reorder row 1 is address 1, which the finished result must carry.
		list.performItemClick(null, 1, 1);
		assertTrue(pick.isFinishing());
		assertEquals(1, ((Address) shadowOf(pick).getResultIntent().getSerializableExtra("ADDRESS")).addressId);
	}

	@Test
	public void addressListOfALapsedLoginIsEmpty() throws Exception {
		GetShippingAddressList get = new GetShippingAddressList();
		// For user 99, which the server doesn't know, the reply parses to an empty list rather
		// than failing.
		assertTrue(get.getAddressList(get.request(99).RespBody).isEmpty());
	}

	@Test
	public void addAnAddressWithItsRegionThenEditIt() throws Exception {
		app().setUserId(1);
		EditAddressActivity add = open(EditAddressActivity.class, new Intent());
		type(add, R.id.shipping_name, "王五");
		type(add, R.id.phone_number, "13700000003");
		type(add, R.id.street_info, "人民路1号");
		// The area field opens AddressSelectDialog for a result. The test answers with the names
		// and ids that the picker itself would return.
		add.findViewById(R.id.area).performClick();
		IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(AddressSelectDialog.class.getName(), picker.intent.getComponent().getClassName());
		shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("province_name", "广东省")
				.putExtra("city_name", "广州市").putExtra("area_name", "越秀区").putExtra("province_id", "13")
				.putExtra("city_id", "1301").putExtra("area_id", "130102"));
		add.findViewById(R.id.save_address).performClick();
		until(add::isFinishing);
		JSONObject saved = store().find("addresses", "trueName", "王五");
		// areaInfo joins the three region names with spaces, and a newly added address is not the
		// default.
		assertEquals("广东省 广州市 越秀区 人民路1号 0", saved.getString("areaInfo") + " " + saved.getString("address")
				+ " " + saved.getIntValue("isDefault"));

		GetShippingAddressList get = new GetShippingAddressList();
		// Member 1's first address (张三, in 浙江省 杭州市 西湖区) is edited. Only its street changes, so the
		// region must be kept.
		Address first = get.getAddressList(get.request(1).RespBody).get(0);
		EditAddressActivity edit = open(EditAddressActivity.class, new Intent().putExtra("address", first));
		assertEquals("张三", text(edit, R.id.shipping_name));
		type(edit, R.id.street_info, "文三路200号");
		edit.findViewById(R.id.save_address).performClick();
		until(edit::isFinishing);
		JSONObject changed = store().find("addresses", "addressId", first.addressId);
		assertEquals("浙江省 杭州市 西湖区 文三路200号", changed.getString("areaInfo") + " " + changed.getString("address"));
		// Saving also copies the full address, region plus street, onto the member record.
		assertEquals(changed.getString("areaInfo") + " 文三路200号", store().member(1).getString("address"));
	}

	@Test
	public void pickProvinceCityAndArea() throws Exception {
		Activity dialog = open(AddressSelectDialog.class, new Intent());
		ListView list = (ListView) dialog.findViewById(R.id.lv_area);
		// Each level loads its names in the background, so for each name the condition keeps
		// checking the list until the name appears and then clicks it. The third click ends the
		// dialog with RESULT_OK, carrying names and ids.
		for (String name : new String[] { "江苏省", "南京市", "鼓楼区" }) {
			until(() -> {
				for (int j = 0; j < list.getCount(); j++) {
					if (name.equals(list.getItemAtPosition(j))) {
						list.performItemClick(null, j, j);
						return true;
					}
				}
				return false;
			});
		}
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		Intent data = shadowOf(dialog).getResultIntent();
		assertEquals("江苏省 南京市 鼓楼区", data.getStringExtra("province_name") + " "
				+ data.getStringExtra("city_name") + " " + data.getStringExtra("area_name"));
		assertEquals("12 1201 120102", data.getStringExtra("province_id") + " " + data.getStringExtra("city_id")
				+ " " + data.getStringExtra("area_id"));
	}

	@Test
	public void settingsClearTheCacheKeepAutoUpdateAndLogOut() throws Exception {
		app().setUserId(1);
		// 3072 zero bytes in the cache directory make up the 3 KB part of the size shown.
		FileOutputStream out = new FileOutputStream(new File(app().getCacheDir(), "pic.tmp"));
		out.write(new byte[3072]);
		out.close();
		ServiceSettingActivity settings = open(ServiceSettingActivity.class, new Intent());
		// the 3 KB written and the image cache's 33-byte journal
		assertEquals("3.03KB", text(settings, R.id.tv_cache_size));
		settings.findViewById(R.id.rl_cache_clean).performClick();
		// Cleaning empties the cache, and the label shows "0K".
		assertEquals("0K", text(settings, R.id.tv_cache_size));
		settings.findViewById(R.id.cb_auto_update).performClick();
		// The auto-update checkbox is saved under auto_update in preferences.
		assertTrue(SpUtils.getBoolean(settings, "auto_update", false));
		settings.findViewById(R.id.rl_about).performClick();
		assertEquals(ServiceAboutActivity.class.getName(), started(settings));
		// Exit clears the user id and closes the settings screen.
		settings.findViewById(R.id.bt_exit).performClick();
		assertEquals(0, app().getUserId());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void wholesaleLogOutKeepsTheShopLogin() throws Exception {
		app().setUserId(1);
		Constants.wsUserId = 1;
		// The wholesale main screen is set up before settings opens, so it is running when exit is
		// pressed.
		Robolectric.buildActivity(WholeSaleMainActivity.class).setup();
		// from_type 2 makes exit sign out of wholesale only: wsUserId drops to 0 while the shop
		// user id stays 1.
		ServiceSettingActivity settings = open(ServiceSettingActivity.class, new Intent().putExtra("from_type", 2));
		settings.findViewById(R.id.bt_exit).performClick();
		assertEquals(0, Constants.wsUserId);
		assertEquals(1, app().getUserId());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aboutChecksForAnUpdate() throws Exception {
		ServiceAboutActivity about = open(ServiceAboutActivity.class, new Intent());
		// The version label is the build's version name prefixed with "v_".
		assertEquals("v_" + BuildConfig.VERSION_NAME, text(about, R.id.version));
		about.findViewById(R.id.rl_check_update).performClick();
		untilToast("已是最新版本……");
		JSONObject release = new JSONObject();
		release.put("version", "9.9.9");
		// Adding a release with version 9.9.9 to the store makes the next check report a newer
		// version.
		store().list("shopReleases").add(release);
		about.findViewById(R.id.rl_check_update).performClick();
		untilToast("有最新版本，重启软件进行安装……");
		about.findViewById(R.id.rl_help).performClick();
		assertEquals(ServiceHelp.class.getName(), started(about));
	}

	@Test
	public void helpShowsTheHelpPage() throws Exception {
		ServiceHelp help = open(ServiceHelp.class, new Intent());
		WebView page = (WebView) help.findViewById(R.id.wv_help);
		until(() -> shadowOf(page).getLastLoadedUrl() != null);
		// The help page is loaded from the server's base address plus /files/help.html.
		assertEquals(backend.server.base() + "/files/help.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void setThePayPassword() throws Exception {
		app().setUserId(1);
		SetpayPasswordActivity pay = open(SetpayPasswordActivity.class, new Intent());
		type(pay, R.id.paypassword_phone, "13800000001");
		smsCode(pay, R.id.paypassword_auth_code, "13800000001", R.id.pay_verify);
		// Keeps the real code so it can be typed back after the two failing attempts.
		String code = text(pay, R.id.pay_verify);
		type(pay, R.id.pay_verify, "x");
		type(pay, R.id.paypassword_pwd, "112233");
		type(pay, R.id.paypassword_pwd_a, "112233");
		pay.findViewById(R.id.paypassword_commit).performClick();
		untilToast("验证码错误");
		// Port 1 is unreachable, so the commit fails with a toast, and its progress dialog must be
		// dismissed.
		System.setProperty(OkHttpClientManager.SERVER_PROPERTY, "http://127.0.0.1:1");
		pay.findViewById(R.id.paypassword_commit).performClick();
		untilToast("设置密码失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The real server is restored before the last, successful attempt.
		System.setProperty(OkHttpClientManager.SERVER_PROPERTY, backend.server.base());
		type(pay, R.id.pay_verify, code);
		pay.findViewById(R.id.paypassword_commit).performClick();
		until(pay::isFinishing);
		// Success finishes with result code 10, stores the pay password and sets setPayPwd to 1.
		assertEquals(10, shadowOf(pay).getResultCode());
		assertEquals("112233 1", store().member(1).getString("payPassword") + " "
				+ store().member(1).getIntValue("setPayPwd"));
	}

	@Test
	public void aLostSignInAsksToLogInAgain() throws Exception {
		// User 99 is unknown to the server, so the code is typed without requesting one; the reply
		// is expected to end the session.
		app().setUserId(99);
		SetpayPasswordActivity pay = open(SetpayPasswordActivity.class, new Intent());
		type(pay, R.id.paypassword_phone, "13800000001");
		type(pay, R.id.pay_verify, "123456");
		type(pay, R.id.paypassword_pwd, "112233");
		type(pay, R.id.paypassword_pwd_a, "112233");
		pay.findViewById(R.id.paypassword_commit).performClick();
		// The app clears the user id and posts a notification whose intent opens LoginActivity.
		until(() -> app().getUserId() == 0);
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
