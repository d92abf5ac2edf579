/*
 * Extends BaseBean with a body listing pay-for-me requests; each SubPay pairs its numeric state
 * with a text description and applicant data.
 */
package com.nordetro.client.bean;

import java.util.List;

/**
 * 别人请我代付的列表
 */
public class SubPayListBean extends BaseBean {

	public Body body;

	public SubPayListBean() {
	}

	public static class Body {
		public List<SubPay> subPayList;
	}

	public static class SubPay {
		public int subPayId;
		/** 1 等待付款，2 已付款，3 已拒绝 */
		public int subPayState;
		public String subPayStateDescribe;
		public String applyerName;
		public String applyerAvatar;
		public String subPayAmount;
		public String applyTime;
	}
}
