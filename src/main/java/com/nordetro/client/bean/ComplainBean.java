/*
 * Complaint detail response: the BaseBean status and msg, plus a body whose fields, ids included,
 * are all strings.
 */
package com.nordetro.client.bean;

/**
 * 投诉详情（complainDetail）：投诉的商品、内容、时间、状态和处理结果
 */
public class ComplainBean extends BaseBean {

	public Body body;

	public ComplainBean() {
	}

	public static class Body {
		public String complainId;
		public String orderId;
		public String goodsId;
		public String goodsName;
		public String goodsPicUrl;
		public String storeName;
		public String content;
		public String complainTime;
		/** 处理状态描述 */
		public String complainState;
		public String handleContent;
		public String handleTime;
	}
}
