/*
 * Reports connectivity from the active network: available only when one exists and is connected.
 * getNetworkType maps Wi-Fi to NETWORK_WIFI, any other connected type to NETWORK_MOBILE, and no
 * connection to NETWORK_NONE.
 */
package com.nordetro.client.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtils {
	/** 无网络 */
	public static final int NETWORK_NONE = 0;
	/** WIFI */
	public static final int NETWORK_WIFI = 1;
	/** 移动网络 */
	public static final int NETWORK_MOBILE = 2;

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public int getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service gives null, which both callers treat as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
