/*
 * Complaint list response extending BaseBean; the body's list is null until filled, and each
 * summary entry has string fields only.
 */
package com.nordetro.client.bean;

import java.util.List;

/**
 * 我的投诉列表
 */
public class ComplainsListBean extends BaseBean {

	public Body body;

	public ComplainsListBean() {
	}

	public static class Body {
		public List<ComplainList> complainList;

		public static class ComplainList {
			public String complainId;
			public String goodsName;
			public String goodsPicUrl;
			public String content;
			public String complainTime;
			public String complainState;
		}
	}
}
