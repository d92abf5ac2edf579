package com.nordetro.client.app;

/**
 * Values shared by the screens while the app runs.
 */
public class Constants {
	/** 账户余额，每次取会员信息后更新；未取之前为0 */
	public static String userBalance = "0";
	/** 批发登录用户ID，0表示未登录 */
	public static int wsUserId = 0;
}
