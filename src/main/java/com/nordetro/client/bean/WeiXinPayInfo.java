/*
 * Holds a payment reply: status, message and a body with payState and the fields for starting a
 * WeChat payment.
 */
package com.nordetro.client.bean;

/**
 * 支付回包：余额已付清时body.payState为1，否则body为调起微信支付的数据
 */
public class WeiXinPayInfo {
	/**
	 * Starts at -1 instead of the int default 0, so an object left unfilled shows a distinct
	 * status.
	 */
	public int status = -1;
	public String msg;
	public Body body;

	public static class Body {
		// 1:已用余额付清 0:待微信支付
		public int payState;
		public String prepayId;
		public String appId;
		public String partnerId;
		public String nonceStr;
		public String timeStamp;
		public String packageValue;
		public String sign;
	}
}
