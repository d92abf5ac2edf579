/*
 * Holds the table and column names that CKDDatabase uses to build the user table and that
 * UserInfoDBUtil uses to read and write it. The fields are mutable statics, so reassigning one
 * changes all SQL built from it afterwards.
 */
package com.nordetro.client.db;

public class TableUserInfo {

	/**
	 * CKDDatabase.onUpgrade also names this table with a literal string.
	 */
	public static String tableName = "user";
	public static String userId = "userId";
	public static String codeNum = "codeNum";
	public static String zhihuiBean = "zhihuiBean";
	public static String userType = "userType";
	public static String userName="userName";
	public static String nickName="nickName";
	public static String phoneNum="phoneNum";
	public static String userHeadUrl="userHeadUrl";
	public static String sex="sex";
	public static String birthday="birthday";
	public static String userBalance="userBalance";
	public static String freezeBalance="freezeBalance";
	public static String addressId="addressId";
	public static String address="address";
	public static String chatId="chatId";
	public static String setPayPwd="setPayPwd";
}
