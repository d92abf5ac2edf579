/*
 * Collects the phone number of someone asked to pay on the user's behalf and posts a
 * substitute-payment application for the pay serial the caller passed in. initView reads the
 * paySn, goods name, amount and user name extras; it keeps only paySn and displays the rest. A
 * commit click checks that the number is non-blank and calls apply, whose callback shows a
 * progress dialog for the request. On status 0 it opens NegotiationResult with the server message
 * and closes this screen. On status 1 it clears the stored user id and sends a login notice; any
 * other status shows a toast.
 */
package com.nordetro.client.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.R;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Request;

import java.util.HashMap;

/**
 * 找人代付：填写代付人的手机号，发出代付申请
 */
public class Negotiation extends BaseActivity {
	private EditText negotiation_phone;
	/**
	 * Pay serial from the launching intent, sent unchanged as paySn; it is null if the extra was
	 * not supplied.
	 */
	private String paySn;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_negotiation);
		Intent intent = getIntent();
		paySn = intent.getStringExtra("paySn");
		((TextView) findViewById(R.id.negotiation_goods)).setText(intent.getStringExtra("goodsName"));
		((TextView) findViewById(R.id.negotiation_amount)).setText("￥" + intent.getStringExtra("amount"));
		((TextView) findViewById(R.id.negotiation_username)).setText("申请人: " + intent.getStringExtra("userName"));
		negotiation_phone = (EditText) findViewById(R.id.negotiation_phone);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListenr() {
		findViewById(R.id.negotiation_back).setOnClickListener(this);
		findViewById(R.id.negotiation_commit).setOnClickListener(this);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.negotiation_back:
			finish();
			break;
		case R.id.negotiation_commit:
			// Only surrounding whitespace is trimmed and the number's format is not checked, so
			// any non-blank text reaches the server.
			String phone = negotiation_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入代付人手机号", Toast.LENGTH_SHORT).show();
			} else {
				apply(phone);
			}
			break;
		}
	}

	/**
	 * 发出代付申请
	 */
	private void apply(String phone) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Concatenating with an empty string turns the numeric user id into the string form the
		// params map holds.
		params.put("userId", NordeTroApplication.getInstance().getUserId() + "");
		params.put("paySn", paySn);
		params.put("payerPhone", phone);
		params.put("platform", "2");
		OkHttpClientManager.postSafeAsyn("http://app.shop.example:9080/cct-shop-web/subPayController/applySubstitute.do",
				"applySubstitute", new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(Negotiation.this, "申请失败", Toast.LENGTH_SHORT).show();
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

					@Override
					public void onResponse(String response) {
						if (TextUtils.isEmpty(response)) {
							return;
						}
						// Only the first element of the reply array is read; it carries both
						// status and msg.
						JSONObject jsonObject = JSONArray.parseArray(response).getJSONObject(0);
						int status = jsonObject.getIntValue("status");
						String msg = jsonObject.getString("msg");
						if (status == 0) {
							// The server's msg is handed to the result page as its only content.
							Intent intent = new Intent(Negotiation.this, NegotiationResult.class);
							intent.putExtra("message", msg);
							startActivity(intent);
							finish();
						} else if (status == 1) {
							// Status 1 is handled as a lost login: the cached user id is reset to
							// 0 before a new login is requested.
							NordeTroApplication.getInstance().setUserId(0);
							Utils.sendLoginNotify();
						} else {
							// Falls back to a generic failure text when the server sends no msg.
							Toast.makeText(Negotiation.this, TextUtils.isEmpty(msg) ? "申请失败" : msg, Toast.LENGTH_SHORT).show();
						}
					}
				}, params);
	}
}
