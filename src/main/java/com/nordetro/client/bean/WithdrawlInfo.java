package com.nordetro.client.bean;

/**
 * 利润结算提现的收款账户
 */
public class WithdrawlInfo {
	// 卡号
	public String accountNo;
	// 开户所在地
	public String accountBankAddress;
	// 开户行
	public String accountBankName;
	// 账户名
	public String accountName;
}
