/*
 * Lets the user enter a recharge amount, checks it and posts it to create a recharge order. On
 * success it opens CashierActivity with the amount and pay serial from the reply and type 2.
 * Status 1 in the reply clears the stored user id and requests a new login. Any other non-zero
 * status shows the server message, or a generic one.
 */
package com.nordetro.client.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
 * 在线充值：填写金额，生成充值单后到收银台(type 2)用微信支付
 */
public class PayOne extends BaseActivity {
	private EditText payone_amount;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_payone);
		payone_amount = (EditText) findViewById(R.id.payone_amount);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListenr() {
		findViewById(R.id.payone_back).setOnClickListener(this);
		findViewById(R.id.payone_commit).setOnClickListener(this);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.payone_back:
			finish();
			break;
		case R.id.payone_commit:
			String amount = payone_amount.getText().toString().trim();
			if (TextUtils.isEmpty(amount)) {
				Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
			} else if (!amount.matches("^[0-9]+(\\.[0-9]{1,2})?$") || Double.valueOf(amount) <= 0) {
				Toast.makeText(this, "请输入正确的充值金额", Toast.LENGTH_SHORT).show();
			} else {
				recharge(amount);
			}
			break;
		}
	}

	/**
	 * 生成充值单
	 */
	private void recharge(final String amount) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", NordeTroApplication.getInstance().getUserId() + "");
		// The amount is sent exactly as typed, without normalising, e.g. 010 stays 010.
		params.put("amount", amount);
		OkHttpClientManager.postSafeAsyn("http://app.shop.example:9080/cct-shop-web/accountController/doRecharge.do",
				"doRecharge", new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(PayOne.this, "充值失败", Toast.LENGTH_SHORT).show();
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
						// Only the first element of the reply array is read.
						JSONObject jsonObject = JSONArray.parseArray(response).getJSONObject(0);
						int status = jsonObject.getIntValue("status");
						if (status == 0) {
							Intent intent = new Intent(PayOne.this, CashierActivity.class);
							// The cashier receives the amount the server returns in
							// body.rechargeAmount, not the typed text.
							intent.putExtra("price", jsonObject.getJSONObject("body").getString("rechargeAmount"));
							intent.putExtra("paySn", jsonObject.getJSONObject("body").getString("paySn"));
							// This recharge path passes type 2, while the wholesale order
							// confirmation in this code passes 1.
							intent.putExtra("type", 2);
							startActivity(intent);
							// Finishing here means going back from the cashier skips the amount
							// form.
							finish();
						} else if (status == 1) {
							NordeTroApplication.getInstance().setUserId(0);
							Utils.sendLoginNotify();
						} else {
							String msg = jsonObject.getString("msg");
							Toast.makeText(PayOne.this, TextUtils.isEmpty(msg) ? "充值失败" : msg, Toast.LENGTH_SHORT).show();
						}
					}
				}, params);
	}
}
