/*
 * Holds an int status and a list of profit rows whose order, member and amount fields are all
 * strings.
 */
package com.nordetro.client.bean;

import java.util.List;

/**
 * 利润明细
 */
public class ProfitListInfo {
	public int status;

	public List<ProfitList> profitList;

	public static class ProfitList {
		// 订单号
		public String orderNo;
		// 下单会员
		public String distributorMemberId;
		// 订单总额
		public String orderAmount;
		// 预计收益
		public String profitAmount;
	}
}
