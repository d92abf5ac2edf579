/*
 * Stores and reads String, int and boolean values in one private SharedPreferences file named by
 * FILE_NAME. put writes to that file and the three getters read from it, each returning its
 * default when the key is absent.
 */
package com.nordetro.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */
public class SpUtils {
	
	public static final String FILE_NAME = "nordetro";
	
	/**
	 * 存取
	 * @param context 上下文
	 * @param key 键
	 * @param object 要保存的值（String、Integer或Boolean）
	 */
	public static void put(Context context, String key, Object object){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// A null value or any other type matches no branch, so nothing is written, though commit
		// still runs.
		if (object instanceof String) {
			edit.putString(key, (String)object);
		} else if (object instanceof Integer) {
			edit.putInt(key, (Integer)object);
		} else if (object instanceof Boolean) {
			edit.putBoolean(key, (Boolean)object);
		}
		// commit writes synchronously on the calling thread before returning.
		edit.commit();
	}

	public static String getString(Context context, String key, String defaultString) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, defaultString);
	}
	
	public static int getInt(Context context, String key, int defaultInt) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getInt(key, defaultInt);
	}
	
	public static boolean getBoolean(Context context, String key, boolean defaulValue) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaulValue);
	}
}
