/*
 * Plain data holder: an int status and a nested Info of distribution counts, all but memberNum
 * kept as strings.
 */
package com.nordetro.client.bean;

/**
 * 分销统计信息
 */
public class PersonlInfo {
	public int status;

	public Info body;

	public static class Info {
		// 会员数
		public int memberNum;
		// 成交数
		public String bargainNum;
		// 收入
		public String incomeAmount;
		// 留言数
		public String leaveMessageNum;
		// 分销商品数
		public String distributionGoodsNum;
	}
}
