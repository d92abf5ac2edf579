package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for Umeng push's UmengRegistrar: the device token is made from the package name, as no
 * push server hands one out here.
 */
public class UmengRegistrar {
	public static String getRegistrationId(Context context) {
		return "local-" + Integer.toHexString(context.getPackageName().hashCode());
	}
}
