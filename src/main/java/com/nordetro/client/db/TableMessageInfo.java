/*
 * Names of the message table and its columns as public static strings, for use when building
 * queries; each column constant holds the same text as its field name, friendid included.
 */
package com.nordetro.client.db;

/**
 * 消息表
 */
public class TableMessageInfo {
	public static String tableName = "message";
	public static String chatType = "chatType";
	public static String messageTitle = "messageTitle";
	public static String fromUser = "fromUser";
	public static String toUser = "toUser";
	public static String messageContent = "messageContent";
	public static String fromUserPic = "fromUserPic";
	public static String toUserPic = "toUserPic";
	public static String messageId = "messageId";
	public static String friendid = "friendid";
	public static String messageType = "messageType";
	public static String messageSendTime = "messageSendTime";
}
