package com.nordetro.client.bean;

/**
 * 充值记录
 */
public class Recharge {
	// 充值单号
	public String rechargeSn;
	// 充值金额
	public String rechargeAmount;
	// 充值时间
	public String rechargeTime;
	// 充值状态
	public String rechargeState;
}
