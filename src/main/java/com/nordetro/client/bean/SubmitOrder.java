/*
 * Holds the reply to an order submission: an int status, a message and a body whose only field is
 * the payment number, read as getBody().getPaySn(); body is null until set.
 */
package com.nordetro.client.bean;

/**
 * 提交订单回包
 */
public class SubmitOrder {
	private int status;
	private String msg;
	private BodyEntity body;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public BodyEntity getBody() {
		return body;
	}

	public void setBody(BodyEntity body) {
		this.body = body;
	}

	public static class BodyEntity {
		// 支付单号
		private String paySn;

		public String getPaySn() {
			return paySn;
		}

		public void setPaySn(String paySn) {
			this.paySn = paySn;
		}
	}
}
