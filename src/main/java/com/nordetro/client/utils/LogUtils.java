/*
 * Thin wrappers over Log.i. String.valueOf turns a null message into the text "null".
 */
package com.nordetro.client.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {
	private static final String TAG = "nordetro";

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	/**
	 * Tags the line with the caller's class simple name instead of the shared tag.
	 */
	public static void info(Class<?> clazz, String msg) {
		Log.i(clazz.getSimpleName(), String.valueOf(msg));
	}
}
