/*
 * Binds a phone number by SMS code before the withdrawal form. getVerifyCode and next both run
 * precheck first, which reads and validates the phone field into phoneNumber. getVerifyCode then
 * starts a 60-second countdown and requests a code, while next checks the six-digit code and posts
 * it with the phone number and user id. A status of 0 from that post opens WithdrawThree; status 1
 * clears the user id and sends a login notification.
 */
package com.nordetro.client.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.nordetro.client.R;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WithdrawTwo extends BaseActivity {
	/**
	 * The get-code control doubles as the countdown label that TimeCount rewrites and locks.
	 */
	private TextView withtwo_getcode;
	private EditText withtwo_code;

	/**
	 * Filled by precheck on every attempt, so the number sent is whatever the field held at the
	 * last check.
	 */
	private String phoneNumber = "";
	private TimeCount time;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_withtwo);
		withtwo_getcode = (TextView) findViewById(R.id.withtwo_getcode);
		withtwo_code = (EditText) findViewById(R.id.withtwo_code);
		// Created once per screen: 60 seconds in one-second ticks.
		time = new TimeCount(60000, 1000);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListenr() {
		findViewById(R.id.withtwo_commit).setOnClickListener(this);
		findViewById(R.id.withtwo_back).setOnClickListener(this);
		withtwo_getcode.setOnClickListener(this);
	}

	@Override
	protected void processClick(View view) {
		switch (view.getId()) {
		case R.id.withtwo_back:
			finish();
			break;
		case R.id.withtwo_getcode:
			getVerifyCode();
			break;
		case R.id.withtwo_commit:
			next();
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the phone first, then requires a code of exactly six characters, so "12345" or an
	 * empty field is refused with a toast.
	 */
	private void next() {
		if (precheck()) {
			String verifycode = withtwo_code.getText().toString().trim();
			if (TextUtils.isEmpty(verifycode) || verifycode.length() != 6) {
				Toast.makeText(WithdrawTwo.this, "请输入正确的验证码",
						Toast.LENGTH_SHORT).show();

			} else {
				postParams(phoneNumber, verifycode);
			}
		}
	}

	/**
	 * Posts the setPhoneNum call; the progress dialog shown in onBefore is dismissed in both
	 * onError and onResponse.
	 */
	private void postParams(String phoneNumber, String verifycode) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNum", phoneNumber);
		params.put("messageCode", verifycode);
		params.put("userId", ""+NordeTroApplication.getInstance().getUserId());

		String url = "http://app.shop.example:9080/cct-shop-web/passwordController/setPhoneNum.do";
		OkHttpClientManager.postSafeAsyn(url, "setPhoneNum",
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						dialogDismiss();
						Toast.makeText(WithdrawTwo.this, "设置绑定手机失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						dialogDismiss();
						if (!TextUtils.isEmpty(response)) {

							JSONArray jsonArray = JSONArray.parseArray(response);

							if (jsonArray != null && jsonArray.size() > 0) {
								int status = jsonArray.getJSONObject(0)
										.getInteger("status");
								// On success WithdrawThree opens while this screen stays on the
								// back stack; statuses other than 0 and 1 show a failure toast.
								if (status == 0) {
									Intent intent = new Intent(WithdrawTwo.this,
											WithdrawThree.class);
									startActivity(intent);
									Toast.makeText(WithdrawTwo.this, "设置绑定手机成功",
											Toast.LENGTH_SHORT).show();
								} else if (status == 1) {
									NordeTroApplication.getInstance().setUserId(0);
									Utils.sendLoginNotify();
								} else {
									Toast.makeText(WithdrawTwo.this,
											"设置绑定手机失败", Toast.LENGTH_SHORT)
											.show();
								}
							}
						}
					}

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
						dialogShow(false);
					}
				}, params);
	}

	private void getVerifyCode() {
		if (precheck()) {
			// The countdown starts before the request is sent, so the button stays locked for the
			// full minute even when the request fails.
			time.start();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("phoneNumber", phoneNumber);
			params.put("operateType", "1");

			String url = "http://app.shop.example:9080/cct-shop-web/passwordController/acquireMessageCode.do";

			OkHttpClientManager.postSafeAsyn(url, "doGetMessageCode",
					new OkHttpClientManager.ResultCallback<String>() {

						@Override
						public void onError(Request request, Exception e) {
							Toast.makeText(WithdrawTwo.this, "获取验证码失败",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onResponse(String response) {
							if (!TextUtils.isEmpty(response)) {

								JSONArray jsonArray = JSONArray
										.parseArray(response);
								if (jsonArray != null && jsonArray.size() > 0) {
									int status = jsonArray.getJSONObject(0)
											.getInteger("status");
									if (status == 0) {
										Toast.makeText(WithdrawTwo.this,
												"获取验证码成功", Toast.LENGTH_SHORT)
												.show();
									} else {
										Toast.makeText(WithdrawTwo.this,
												"获取验证码失败", Toast.LENGTH_SHORT)
												.show();
									}
								}
							}
						}

						@Override
						public void onBefore(Request request) {
							super.onBefore(request);
							dialogShow(false);
						}

						@Override
						public void onAfter() {
							super.onAfter();
							dialogDismiss();
						}
					}, params);
		}
	}

	/**
	 * Stores the trimmed phone field in phoneNumber and returns true only for a number matching
	 * the pattern below, otherwise showing the reason in a toast.
	 */
	private boolean precheck() {
		phoneNumber = ((EditText) findViewById(R.id.withtwo_phone)).getText()
				.toString().trim();
		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(WithdrawTwo.this, "手机号码不能为空", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else {

			// Eleven digits, starting with 1 and then 3, 4, 5, 7 or 8: "13812345678" passes, while
			// "12812345678" and a ten-digit number fail.
			Pattern phonePattern = Pattern.compile("^([1][3,4,5,7,8])([0-9]{9})$");
			Matcher matcher1 = phonePattern.matcher(phoneNumber);

			if (!matcher1.matches()) {
				Toast.makeText(WithdrawTwo.this, "请输入正确的手机号码",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Inner countdown that disables the get-code control while running and re-enables it with a
	 * retry label when done.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			withtwo_getcode.setText("重新验证");
			withtwo_getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			withtwo_getcode.setClickable(false);
			// Whole seconds left, truncated: 45300 ms shows as 45.
			withtwo_getcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
}
