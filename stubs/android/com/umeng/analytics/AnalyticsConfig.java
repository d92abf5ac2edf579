package com.umeng.analytics;

/**
 * Stand-in for Umeng analytics' AnalyticsConfig: keeps the settings the app gives it.
 */
public class AnalyticsConfig {
	private static String channel;
	private static boolean encrypt;

	public static void setChannel(String value) {
		channel = value;
	}

	public static String getChannel() {
		return channel;
	}

	public static void enableEncrypt(boolean value) {
		encrypt = value;
	}
}
