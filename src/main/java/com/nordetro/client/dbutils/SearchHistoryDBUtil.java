/*
 * Provides one SQLite helper per process for the search history database, whose single table
 * stores text content with integer tag, type and time columns. Callers reach it only through
 * getInstance, which creates it on first use.
 */
package com.nordetro.client.dbutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 搜索历史数据库
 */
public class SearchHistoryDBUtil extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "searchhistory.db";
	private static final int DATABASE_VERSION = 1;
	private static SearchHistoryDBUtil instance = null;

	private SearchHistoryDBUtil(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that concurrent first calls still create only one helper, and it is built
	 * from the application context rather than the caller's context.
	 */
	public static synchronized SearchHistoryDBUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SearchHistoryDBUtil(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS searchhistory (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " content TEXT, tag INTEGER, type INTEGER, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
