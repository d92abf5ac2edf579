/*
 * Wholesale user table name and column names as public static strings, each column equal to its
 * field name.
 */
package com.nordetro.client.db;

/**
 * 批发用户表
 */
public class TableWSUserInfo {
	public static String tableName = "wsuser";
	public static String wsUserId = "wsUserId";
	public static String wsUserName = "wsUserName";
	public static String storeId = "storeId";
	public static String wsUserImg = "wsUserImg";
	public static String storeName = "storeName";
}
