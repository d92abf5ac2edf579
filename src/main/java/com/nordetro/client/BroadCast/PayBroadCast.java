/*
 * Holds one static, app-wide int that screens read and write without any synchronization.
 */
package com.nordetro.client.BroadCast;

/**
 * 支付来源：1零售收银台，2批发收银台；微信支付结果页据此返回
 */
public class PayBroadCast {
	public static int payfrom;
}
