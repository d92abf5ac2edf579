/*
 * Shows the outcome of a WeChat payment. The WeChat API hands the launching intent to onResp,
 * which, for payment responses, asks the server for the order's result in the background using the
 * pay details kept in CashierActivity.map, then shows a message and records payState. Leaving
 * through the back icon or any key goes to backToSomewhere, which combines payState with
 * PayBroadCast.payfrom to open a main screen after success or a cashier screen after failure, then
 * closes this screen.
 */
package com.nordetro.client.wxapi;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetro.client.BroadCast.PayBroadCast;
import com.nordetro.client.MainActivity;
import com.nordetro.client.R;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.activity.CashierActivity;
import com.nordetro.client.activity.wholesale.CashierActivity2;
import com.nordetro.client.activity.wholesale.WholeSaleMainActivity;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.QueryPayResult;
import com.nordetro.client.netWork.Server;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private IWXAPI api;
	private ImageView back;
	private TextView tv_result;
	/**
	 * Stays -1 until the query finishes; becomes 0 on confirmed success and 1 on confirmed
	 * failure.
	 */
	private int payState = -1;

	@Override
	protected void initView() {
		setContentView(R.layout.pay_result);
		tv_result = (TextView) findViewById(R.id.tv_result);
		back = (ImageView) findViewById(R.id.cart_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToSomewhere();
			}
		});
		// onNewIntent reuses this api, so it depends on initView having created it first.
		api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListenr() {

	}

	@Override
	protected void processClick(View view) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this newest WeChat
		// callback rather than the original one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	// 微信返回结果时，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		// 5: 微信支付的回调类型
		if (resp.getType() == 5) {
			// Maps the query to a code: body "SUCCESS" gives 1, an empty or null body gives 2, any
			// other body gives 3, and an IOException gives 4.
			new Server(WXPayEntryActivity.this, "查询请求结果……") {
				@Override
				protected Integer doInBackground(String... params) {
					Integer resultCode;
					try {
						CuncResponse response = new QueryPayResult().request(NordeTroApplication.getInstance()
								.getUserId(), CashierActivity.map.get("paySn"), CashierActivity.map.get("type"),
								CashierActivity.map.get("prepayId"));
						if ("SUCCESS".equals(response.RespBody)) {
							resultCode = 1;
						} else if (TextUtils.isEmpty(response.RespBody)) {
							resultCode = 2;
						} else {
							resultCode = 3;
						}
					} catch (IOException e) {
						e.printStackTrace();
						resultCode = 4;
					}
					return resultCode;
				}

				@Override
				protected void onPostExecute(Integer result) {
					super.onPostExecute(result);
					// Only codes 1 and 3 set payState, so after a failed query or network error
					// the back action just closes this screen.
					switch (result) {
					case 1:// 订单支付成功
						payState = 0;
						tv_result.setText("支付成功!");
						break;
					case 2:// 订单查询失败
						tv_result.setText("支付结果查询失败!");
						break;
					case 3:// 订单支付失败
						payState = 1;
						tv_result.setText("订单支付失败，请重新操作!");
						break;
					case 4:// 网络连接出错
						tv_result.setText("网络连接错误!");
						break;
					default:
						break;
					}
				}
			}.execute("");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed, not only back, and each one triggers navigation.
		backToSomewhere();
		return true;
	}

	private void backToSomewhere() {
		// After a success, payfrom 1 or 2 calls keeptopActivity before opening its main screen;
		// any other value opens MainActivity without that call.
		if (payState == 0) {
			if (PayBroadCast.payfrom == 1) {
				keeptopActivity();
				startActivity(new Intent(WXPayEntryActivity.this, MainActivity.class));
			} else if (PayBroadCast.payfrom == 2) {
				keeptopActivity();
				startActivity(new Intent(this, WholeSaleMainActivity.class));
			} else {
				startActivity(new Intent(WXPayEntryActivity.this, MainActivity.class));
			}
		} else if (payState == 1) {
			if (PayBroadCast.payfrom == 1) {
				Intent in = new Intent(this, CashierActivity.class);
				// parseInt requires the stored type to be a numeric string.
				in.putExtra("type", Integer.parseInt(CashierActivity.map.get("type")));
				in.putExtra("paySn", CashierActivity.map.get("paySn"));// 外部单据编号，我们收到
				in.putExtra("price", CashierActivity.map.get("price"));// 总价格
				in.putExtra("orderId", CashierActivity.map.get("orderId"));
				in.putExtra("subPayId", CashierActivity.map.get("subPayid"));
				startActivity(in);
			} else if (PayBroadCast.payfrom == 2) {
				Intent in = new Intent(this, CashierActivity2.class);
				in.putExtra("type", Integer.parseInt(CashierActivity2.map.get("type")));
				in.putExtra("paySn", CashierActivity2.map.get("paySn"));// 外部单据编号，我们收到
				in.putExtra("price", CashierActivity2.map.get("price"));// 总价格
				in.putExtra("orderId", CashierActivity2.map.get("orderId"));
				startActivity(in);
			}
		}
		// Runs on every path, including when payState is still -1.
		finish();
	}
}
