/*
 * Screen for setting a payment password that is confirmed by an SMS code. precheck reads and
 * validates the phone field and stores it in phoneNumber, and both the code request and the final
 * submission send that value. TimeCount locks the code button for one minute and counts down on
 * it. Each server reply is a JSON array, and the integer "status" of its first object decides
 * which toast appears and what happens next.
 */
package com.nordetro.client.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

public class SetpayPasswordActivity extends BaseActivity {
	private TextView paypassword_auth_code;
	private EditText pay_verify;
	private EditText paypassword_pwd;
	private EditText paypassword_pwd_a;
	private Button paypassword_commit;
	/**
	 * Overwritten by precheck on every request, so each request sends whatever the phone field
	 * holds at that moment.
	 */
	private String phoneNumber = "";
    private TimeCount time;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_setpaypassword);
		pay_verify = (EditText) findViewById(R.id.pay_verify);
		paypassword_pwd = (EditText) findViewById(R.id.paypassword_pwd);
		paypassword_pwd_a = (EditText) findViewById(R.id.paypassword_pwd_a);
		paypassword_auth_code = (TextView) findViewById(R.id.paypassword_auth_code);
		paypassword_commit = (Button) findViewById(R.id.paypassword_commit);
		// One-minute countdown that updates once per second.
		time = new TimeCount(60000, 1000);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListenr() {
		findViewById(R.id.paypassword_back).setOnClickListener(this);
		paypassword_auth_code.setOnClickListener(this);
		paypassword_commit.setOnClickListener(this);
	}

	@Override
	protected void processClick(View view) {
		switch (view.getId()) {
		case R.id.paypassword_back:
			finish();
			break;
		case R.id.paypassword_auth_code:
			getVerifyCode();
			break;
		case R.id.paypassword_commit:
			submit();
			break;
		default:
			break;

		}
	}

	private void getVerifyCode() {
		// The timer starts before the request is sent, so the button stays locked for a minute
		// whether or not the code arrives.
		if (precheck()) {
			time.start();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("phoneNumber", phoneNumber);
			params.put("operateType", "1");
			OkHttpClientManager.postSafeAsyn("http://app.shop.example:9080/shop-web/passwordController/acquireMessageCode.do", "doGetMessageCode", new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					Toast.makeText(SetpayPasswordActivity.this, "获取验证码失败",
							Toast.LENGTH_SHORT).show();

				};

				public void onBefore(Request request) {
					super.onBefore(request);
					// The progress dialog is shown in onBefore and dismissed in onAfter, so it
					// closes on both success and error.
					dialogShow(false);
				}

				public void onAfter() {
					super.onAfter();
					dialogDismiss();
				}

				@Override
				public void onResponse(String response) {
					// An empty reply or empty array does nothing visible. Otherwise only the first
					// element's status counts: 0 means success and any other value means failure.
					if (!TextUtils.isEmpty(response)) {
						JSONArray jsonArray = JSONArray.parseArray(response);
						if (jsonArray != null && jsonArray.size() > 0) {
							int status = jsonArray.getJSONObject(0).getInteger("status");
							if (status == 0) {
								Toast.makeText(SetpayPasswordActivity.this,
										"获取验证码成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(SetpayPasswordActivity.this,
										"获取验证码失败", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}, params);
		}
	}

	private void submit() {
		// precheck refreshes phoneNumber first. The fields are then checked in this order: code,
		// password, minimum length, confirmation, match. The first failure shows its toast and
		// stops; for example, a password of "12345" has length 5 and is rejected.
		if (precheck()) {
			String verifycode = pay_verify.getText().toString().trim();
			String password = paypassword_pwd.getText().toString().trim();
			String passworda = paypassword_pwd_a.getText().toString().trim();
			if (TextUtils.isEmpty(verifycode)) {
				Toast.makeText(this, "请获取验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			// The input was trimmed, so a password made only of whitespace counts as empty.
			if (password == null || TextUtils.isEmpty(password)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (password.length() < 6) {
				Toast.makeText(this, "密码最短为6位", Toast.LENGTH_SHORT).show();
				return;
			}
			if (passworda == null || TextUtils.isEmpty(passworda)) {
				Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!password.equals(passworda)){
				Toast.makeText(this, "确认密码和密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			submitPassword(phoneNumber, verifycode, password);
		}

	}

	private void submitPassword(String phoneNumber, String verifycode,
			String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNumber", phoneNumber);
		params.put("payPassword", password);
		params.put("messageCode", verifycode);
		// The user id is sent as a string; it is "0" when nobody is logged in.
		params.put("userId", NordeTroApplication.getInstance().getUserId() + "");
		OkHttpClientManager.postSafeAsyn("http://app.shop.example:9080/shop-web/passwordController/setPayPassword.do", "setPayPassword", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// This callback does not override onAfter, so onError and onResponse each dismiss
				// the dialog themselves.
				dialogDismiss();
				Toast.makeText(SetpayPasswordActivity.this, "设置密码失败",
						Toast.LENGTH_SHORT).show();

			};

			public void onBefore(Request request) {
				super.onBefore(request);
				dialogShow(false);
			}

			@Override
			public void onResponse(String response) {
				dialogDismiss();
				if (!TextUtils.isEmpty(response)) {
					JSONArray jsonArray = JSONArray.parseArray(response);
					if (jsonArray != null && jsonArray.size() > 0) {
						int status = jsonArray.getJSONObject(0).getInteger("status");
						if (status == 0) {
							Toast.makeText(SetpayPasswordActivity.this,
									"设置密码成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.putExtra("success", 0);
							// Returns result code 10 with extra "success" = 0 to the calling
							// activity's onActivityResult.
							setResult(10, intent);
							finish();
						} else if (status == 1) {
							// Status 1 logs the user out locally and sends the login notification;
							// this screen stays open.
							NordeTroApplication.getInstance().setUserId(0);
							Utils.sendLoginNotify();
						} else if (status == 9) {
							Toast.makeText(SetpayPasswordActivity.this,
									"验证码已经失效", Toast.LENGTH_SHORT).show();
						} else if (status == 10) {
							Toast.makeText(SetpayPasswordActivity.this,
									"验证码错误", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SetpayPasswordActivity.this,
									"设置密码失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}, params);
	}

	private boolean precheck() {
		EditText editText = (EditText) findViewById(R.id.paypassword_phone);
		// The trimmed phone number is stored as a side effect even when it then fails validation.
		phoneNumber = editText.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			Pattern p = Pattern
					.compile("^([1][3,4,5,7,8])([0-9]{9})$");
			Matcher m = p.matcher(phoneNumber);
			if (!m.matches()) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}

	}
	class TimeCount extends CountDownTimer {   

		public TimeCount(long millisInFuture, long countDownInterval) {   

			super(millisInFuture, countDownInterval);  
			}   

		@Override   

			public void onFinish() {
				// When the countdown ends, the button can be clicked again and shows the retry
				// label.
				paypassword_auth_code.setText("重新验证");
				paypassword_auth_code.setClickable(true);
			}   
		
		@Override   

			public void onTick(long millisUntilFinished) {  
				
				// Every tick disables the button again and shows the whole seconds left; for
				// example, 42000 ms remaining shows 42.
				paypassword_auth_code.setClickable(false);
				paypassword_auth_code.setText(millisUntilFinished / 1000 +"秒后重新获取");   
			}
	}

}
