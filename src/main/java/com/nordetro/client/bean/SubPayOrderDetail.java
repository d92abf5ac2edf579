/*
 * Extends BaseBean with a body holding one request's id, payment number, applicant data, order
 * text, amount and state text.
 */
package com.nordetro.client.bean;

/**
 * 一条代付请求的详情
 */
public class SubPayOrderDetail extends BaseBean {

	public Body body;

	public SubPayOrderDetail() {
	}

	public static class Body {
		public int subPayId;
		public String paySn;
		public String applyTime;
		public String applyerName;
		public String applyerMobile;
		public String applyerAvatar;
		public String orderInfo;
		public String subPayAmount;
		public String subPayStateDescribe;
	}
}
