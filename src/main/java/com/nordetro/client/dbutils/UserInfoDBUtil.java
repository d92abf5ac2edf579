/*
 * Stores and loads MemberInfo records in the user table of CKDDatabase. Every call fetches the
 * shared helper and its writable database rather than holding a handle. Rows are matched by a
 * where clause that puts the numeric userId straight into the SQL text. Because the table has no
 * key, insertOrUpdataUser queries first and then updates matching rows or inserts a new one.
 * updataDefaultAddress changes only addressId, and getProfile maps a stored row back into a
 * MemberInfo.
 */
package com.nordetro.client.dbutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordetro.client.bean.MemberInfo;
import com.nordetro.client.db.CKDDatabase;
import com.nordetro.client.db.TableUserInfo;

public class UserInfoDBUtil {
	private static UserInfoDBUtil instanse = null;
	private Context context;

	public UserInfoDBUtil(Context context) {
		this.context = context;
	}

	/**
	 * The instance created first keeps the first context passed, and later contexts are ignored.
	 */
	public static UserInfoDBUtil getinstanse(Context context) {
		if (instanse == null) {
			instanse = new UserInfoDBUtil(context);
		}
		return instanse;
	}

	public void updataDefaultAddress(int addressId, int userId) {
		ContentValues values = new ContentValues();
		values.put(TableUserInfo.addressId, addressId);
		// The database is not closed afterwards, so repeated calls reuse the helper's cached open
		// connection.
		CKDDatabase databaseHelper =CKDDatabase.getinstanse(context);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String where = TableUserInfo.userId + "=" + userId;
		Cursor c = db.query(TableUserInfo.tableName, null, where, null, null,
				null, null);
		// The update runs whenever the cursor is non-null. If no row has this userId, nothing
		// changes and no row is created.
		if (c != null) {
			db.update(TableUserInfo.tableName, values, where, null);
		}
		if (c != null&&!c.isClosed()) {
			c.close();
		}
	}

	public void insertOrUpdataUser(MemberInfo memberInfo) {
		ContentValues values = new ContentValues();
		values.put(TableUserInfo.userId, memberInfo.userId);
		values.put(TableUserInfo.codeNum,memberInfo.codeNum);
		values.put(TableUserInfo.zhihuiBean,memberInfo.zhihuiBean);
		values.put(TableUserInfo.userType, memberInfo.userType);
		values.put(TableUserInfo.userName, memberInfo.userName);
		values.put(TableUserInfo.nickName, memberInfo.nickName);
		values.put(TableUserInfo.phoneNum, memberInfo.phoneNum);
		values.put(TableUserInfo.userHeadUrl, memberInfo.userHeadUrl);
		values.put(TableUserInfo.sex, memberInfo.sex);
		values.put(TableUserInfo.birthday, memberInfo.birthday);
		values.put(TableUserInfo.userBalance, memberInfo.userBalance);
		values.put(TableUserInfo.freezeBalance, memberInfo.freezeBalance);
		values.put(TableUserInfo.addressId,memberInfo.addressId);
		values.put(TableUserInfo.address, memberInfo.address);
		values.put(TableUserInfo.setPayPwd, memberInfo.setPayPwd);
		CKDDatabase databaseHelper =CKDDatabase.getinstanse(context);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// For example, userId 42 builds the clause "userId=42". The column has TEXT affinity, so
		// SQLite compares it as '42' and matches the row stored for that user.
		String where = TableUserInfo.userId + "=" + memberInfo.userId;
		Cursor c = db.query(TableUserInfo.tableName, null, where, null, null,
				null, null);
		// Existing rows have every field overwritten, including fields that are null in
		// memberInfo. If several rows share the id, all of them are updated.
		if (c != null && c.getCount() > 0) {
			db.update(TableUserInfo.tableName, values, where, null);
		} else {
			db.insert(TableUserInfo.tableName, null, values);
		}
		if (c != null&&!c.isClosed()) {
			c.close();
		}
	}

	/**
	 * Returns null when no row matches. If several rows share the id, each pass of the loop
	 * replaces profile, so the last row read wins.
	 */
	public MemberInfo getProfile(int userId) {
		MemberInfo profile = null;
		CKDDatabase databaseHelper =CKDDatabase.getinstanse(context);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String where = TableUserInfo.userId + "=" + userId;
		Cursor c = db.query(TableUserInfo.tableName, null, where, null, null,
				null, null);
		if (c != null) {
			while (c.moveToNext()) {
				profile = new MemberInfo();
				// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing
				// from the table, rather than returning -1.
				profile.userId= c.getInt(c
						.getColumnIndexOrThrow(TableUserInfo.userId));
				profile.codeNum=c.getInt(c
						.getColumnIndexOrThrow(TableUserInfo.codeNum));
				profile.zhihuiBean=c.getInt(c
						.getColumnIndexOrThrow(TableUserInfo.zhihuiBean));
				profile.userType = c.getInt(c
						.getColumnIndexOrThrow(TableUserInfo.userType));
				profile.userName = c.getString(c
						.getColumnIndexOrThrow(TableUserInfo.userName));
				profile.nickName = c.getString(c
						.getColumnIndexOrThrow(TableUserInfo.nickName));
				profile.phoneNum = c.getString(c
						.getColumnIndexOrThrow(TableUserInfo.phoneNum));
				profile.userHeadUrl = c.getString(c
						.getColumnIndexOrThrow(TableUserInfo.userHeadUrl));
				profile.sex = c.getInt(c
						.getColumnIndexOrThrow(TableUserInfo.sex));
				profile.birthday = c.getString(c
						.getColumnIndexOrThrow(TableUserInfo.birthday));
				profile.userBalance = c.getString(c
						.getColumnIndexOrThrow(TableUserInfo.userBalance));
				profile.freezeBalance = c.getString(c
						.getColumnIndexOrThrow(TableUserInfo.freezeBalance));
				profile.addressId=c.getInt(c
						.getColumnIndexOrThrow(TableUserInfo.addressId));
				profile.address=c.getString(c
						.getColumnIndexOrThrow(TableUserInfo.address));
				// setPayPwd is stored as text but read back as an int here.
				profile.setPayPwd=c.getInt(c
						.getColumnIndexOrThrow(TableUserInfo.setPayPwd));
			}
			if (!c.isClosed()) {
				c.close();
			}
		}
		return profile;
	}
}
