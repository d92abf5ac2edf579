/*
 * Reuses the CashierActivity payment flow, changing only the layout, the payFrom value and the
 * payment request, which goes through WeiXinPay2.
 */
package com.nordetro.client.activity.wholesale;

import com.nordetro.client.R;
import com.nordetro.client.activity.CashierActivity;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.WeiXinPayInfo;
import com.nordetro.client.netWork.WeiXinPay2;

import java.util.List;

/**
 * 批发收银台：订单支付，同零售收银台，只是走批发的支付接口，支付来源为2。
 * 调起微信支付前的支付信息存在CashierActivity.map(即CashierActivity2.map)，WXPayEntryActivity查询结果
 */
public class CashierActivity2 extends CashierActivity {

	public CashierActivity2() {
		// Assigned in the constructor, before any lifecycle callback of the activity can run.
		layout = R.layout.wholesale_activity_cashier;
		payFrom = 2;
	}

	@Override
	protected WeiXinPayInfo payRequest(boolean balance, String password, List<String> orderIds) {
		// The two flag arguments are complementary: with balance they are "1","0" and the password
		// is sent; otherwise they are "0","1" with an empty password.
		return new WeiXinPay2().request("" + NordeTroApplication.getInstance().getUserId(), "" + type,
				paySn, price, orderIds, balance ? "1" : "0", balance ? "0" : "1", balance ? password : "");
	}
}
