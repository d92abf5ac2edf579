/*
 * Reads a value from the application's manifest meta-data by key. It returns null when there is no
 * meta-data, the key is absent or the package is not found. A non-string value comes back through
 * toString, for example integer 123 as "123".
 */
package com.nordetro.client.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取渠道号等AndroidManifest中的meta-data
 */
public class ChannelUtils {
	public static String getAppMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object value = info.metaData.get(key);
				return value == null ? null : value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
