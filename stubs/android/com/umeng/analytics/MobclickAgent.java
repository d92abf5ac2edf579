package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics' MobclickAgent (a remote statistics service that can't be had
 * here): it only counts the page sessions it is told about.
 */
public class MobclickAgent {
	private static int resumed;

	public static void onResume(Context context) {
		resumed++;
	}

	public static void onPause(Context context) {
		resumed--;
	}

	public static void onKillProcess(Context context) {
		resumed = 0;
	}
}
