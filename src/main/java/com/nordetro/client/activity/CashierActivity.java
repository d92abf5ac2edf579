/*
 * Shows the amount, lets the user choose balance or WeChat payment, and sends one pay request on a
 * background Server task. The returned status decides the outcome. Status 0 with payState 1
 * finishes as paid, and status 0 with any other payState launches WeChat with the returned signed
 * fields. Status 11 reports insufficient balance, 12 offers to set a pay password, and -1 means
 * the request threw. Before WeChat is launched, the pay details are copied into the static map,
 * and the payment source is written to PayBroadCast.payfrom during view setup, so both remain
 * readable after this activity finishes. The protected layout, payFrom and payRequest let a
 * subclass swap the screen and the endpoint.
 */
package com.nordetro.client.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.BroadCast.PayBroadCast;
import com.nordetro.client.R;
import com.nordetro.client.app.Constants;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.MemberInfo;
import com.nordetro.client.bean.WeiXinPayInfo;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.GetMemberInfo;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.netWork.WeiXinPay;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收银台：type 1订单支付，2充值，3代付。余额支付需输入支付密码，否则调起微信支付，结果由WXPayEntryActivity查询
 */
public class CashierActivity extends BaseActivity {

	/** 调起微信支付前保存的支付信息，WXPayEntryActivity查询结果和重新支付时读取 */
	public static Map<String, String> map = new HashMap<String, String>();

	private ImageView cashier_back;
	private TextView cashier_price;
	private TextView cashier_balance;
	private CheckBox cashier_balance_cb;
	private CheckBox cashier_weixin_cb;
	private EditText cashier_password;
	private Button cashier_pay;

	/** 布局和支付来源(PayBroadCast.payfrom)，批发收银台CashierActivity2另设 */
	protected int layout = R.layout.activity_cashier;
	protected int payFrom = 1;

	protected String paySn;
	protected String price;
	protected int type;
	private String orderId;
	/**
	 * A value of 1 preselects balance payment; any other value, including the default 0,
	 * preselects WeChat.
	 */
	private int useBalance;
	private String subPayId;
	private WeiXinPayInfo payInfo;

	@Override
	protected void initView() {
		// layout is read here, so a subclass must set it in a field initializer or constructor,
		// which both run before initView.
		setContentView(layout);
		// Written each time a cashier screen starts, overwriting the value left by the previous
		// one.
		PayBroadCast.payfrom = payFrom;
		Intent intent = getIntent();
		paySn = intent.getStringExtra("paySn");
		price = intent.getStringExtra("price");
		type = intent.getIntExtra("type", 1);
		orderId = intent.getStringExtra("orderId");
		useBalance = intent.getIntExtra("useBalance", 0);
		subPayId = intent.getStringExtra("subPayId");

		cashier_back = (ImageView) findViewById(R.id.cashier_back);
		cashier_price = (TextView) findViewById(R.id.cashier_price);
		cashier_balance = (TextView) findViewById(R.id.cashier_balance);
		cashier_balance_cb = (CheckBox) findViewById(R.id.cashier_balance_cb);
		cashier_weixin_cb = (CheckBox) findViewById(R.id.cashier_weixin_cb);
		cashier_password = (EditText) findViewById(R.id.cashier_password);
		cashier_pay = (Button) findViewById(R.id.cashier_pay);
	}

	@Override
	protected void initData() {
		cashier_price.setText("￥" + price);
		if (type == 2) {
			// 充值只能用微信支付
			cashier_balance_cb.setVisibility(View.GONE);
			cashier_balance.setVisibility(View.GONE);
			chooseWeixin();
		} else if (useBalance == 1) {
			chooseBalance();
		} else {
			chooseWeixin();
		}
		// The balance is fetched for every type, even for recharge, where its row is hidden.
		getBalance();
	}

	@Override
	protected void setListenr() {
		cashier_back.setOnClickListener(this);
		cashier_balance_cb.setOnClickListener(this);
		cashier_weixin_cb.setOnClickListener(this);
		cashier_pay.setOnClickListener(this);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.cashier_back:
			finish();
			break;
		case R.id.cashier_balance_cb:
			chooseBalance();
			break;
		case R.id.cashier_weixin_cb:
			chooseWeixin();
			break;
		case R.id.cashier_pay:
			pay();
			break;
		}
	}

	/**
	 * The two check boxes behave as a radio pair, and the password field is visible only while
	 * balance is selected.
	 */
	private void chooseBalance() {
		cashier_balance_cb.setChecked(true);
		cashier_weixin_cb.setChecked(false);
		cashier_password.setVisibility(View.VISIBLE);
	}

	private void chooseWeixin() {
		cashier_balance_cb.setChecked(false);
		cashier_weixin_cb.setChecked(true);
		cashier_password.setVisibility(View.GONE);
	}

	/**
	 * 刷新可用余额
	 */
	private void getBalance() {
		new Server(this, null) {
			@Override
			protected Integer doInBackground(String... params) {
				try {
					GetMemberInfo getMemberInfo = new GetMemberInfo();
					CuncResponse resp = getMemberInfo.request(NordeTroApplication.getInstance().getUserId());
					MemberInfo memberInfo = getMemberInfo.getMemberInfo(resp.RespBody);
					if (memberInfo != null) {
						// Constants.userBalance keeps its old value when no member info comes back
						// or the call throws, and the label then shows that old value.
						Constants.userBalance = memberInfo.userBalance;
					}
					return resp.RespCode;
				} catch (Exception e) {
					return -1;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				cashier_balance.setText("余额支付(可用余额￥" + Constants.userBalance + ")");
			}
		}.execute("");
	}

	private void pay() {
		// Captured as final locals on the UI thread because doInBackground reads them on a worker
		// thread.
		final boolean balance = cashier_balance_cb.isChecked();
		final String password = cashier_password.getText().toString().trim();
		if (balance && TextUtils.isEmpty(password)) {
			Toast.makeText(this, "请输入支付密码", Toast.LENGTH_SHORT).show();
			return;
		}
		final List<String> orderIds = new ArrayList<String>();
		// orderIds stays empty when no orderId extra was passed.
		if (!TextUtils.isEmpty(orderId)) {
			orderIds.add(orderId);
		}
		new Server(this, "正在支付……") {
			@Override
			protected Integer doInBackground(String... params) {
				try {
					payInfo = payRequest(balance, password, orderIds);
					return payInfo.status;
				} catch (Exception e) {
					return -1;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// Status 0 with payState 1 means the balance covered the payment; any other
				// payState goes on to WeChat using body.
				if (result == 0 && payInfo.body != null) {
					if (payInfo.body.payState == 1) {
						Toast.makeText(CashierActivity.this, "支付成功!", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						weixinPay(payInfo.body);
					}
				} else if (result == 11) {
					Toast.makeText(CashierActivity.this, "余额不足", Toast.LENGTH_SHORT).show();
				} else if (result == 12) {
					showSetPassword();
				} else if (result == -1) {
					Toast.makeText(CashierActivity.this, "网络连接错误!", Toast.LENGTH_SHORT).show();
				} else if (result != 1) {
					Toast.makeText(CashierActivity.this, TextUtils.isEmpty(payInfo.msg) ? "支付失败" : payInfo.msg,
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("");
	}

	/**
	 * 支付请求，批发收银台换成批发的接口
	 */
	protected WeiXinPayInfo payRequest(boolean balance, String password, List<String> orderIds) throws IOException {
		// The balance flag is sent as 1 or 0, the password only when paying by balance, and a null
		// subPayId as an empty string.
		return new WeiXinPay().request(NordeTroApplication.getInstance().getUserId(), "" + type, paySn, price,
				orderIds, balance ? 1 : 0, balance ? password : "", subPayId == null ? "" : subPayId);
	}

	/**
	 * 调起微信支付，结果回到WXPayEntryActivity
	 */
	private void weixinPay(WeiXinPayInfo.Body body) {
		// Cleared first so keys from an earlier payment never mix with this one.
		map.clear();
		map.put("paySn", paySn);
		map.put("type", "" + type);
		map.put("prepayId", body.prepayId);
		map.put("price", price);
		map.put("orderId", orderId);
		map.put("subPayid", subPayId);

		// appId comes from the pay response, and the app is registered with it before the request
		// is sent.
		IWXAPI api = WXAPIFactory.createWXAPI(this, body.appId);
		api.registerApp(body.appId);
		PayReq req = new PayReq();
		req.appId = body.appId;
		req.partnerId = body.partnerId;
		req.prepayId = body.prepayId;
		req.nonceStr = body.nonceStr;
		req.timeStamp = body.timeStamp;
		req.packageValue = body.packageValue;
		req.sign = body.sign;
		api.sendReq(req);
		// The screen closes right after sending, so whatever handles the result must rely on map
		// and payfrom.
		finish();
	}

	/**
	 * 未设置支付密码
	 */
	private void showSetPassword() {
		new AlertDialog.Builder(this).setMessage("您还未设置支付密码，是否去设置？")
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(CashierActivity.this, SetpayPasswordActivity.class));
					}
				}).setNegativeButton("取消", null).show();
	}
}
