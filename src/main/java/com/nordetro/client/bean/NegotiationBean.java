/*
 * Every field is a String, so substituteState is compared as text, for example with "1".equals.
 */
package com.nordetro.client.bean;

/**
 * 代付申请状态：substituteState为"1"时可以发起代付，否则message为已有申请的结果
 */
public class NegotiationBean {
	public String substituteState;
	public String goodsName;
	public String amount;
	public String userName;
	public String message;
}
