/*
 * Opens and versions the app's SQLite file through SQLiteOpenHelper, normally reached through one
 * shared helper that getinstanse creates on first use. On a fresh install onCreate runs
 * creatTables, which builds the user table, the TableWSUserInfo table, insideletter, messagedetail
 * and the TableMessageInfo table. A database stored at an older version goes through onUpgrade
 * instead, which brings it up to the same schema step by step. Column and table names come from
 * the static strings in TableUserInfo and the other table classes, so changing one of those
 * strings changes the schema that gets built.
 */
package com.nordetro.client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CKDDatabase extends SQLiteOpenHelper{
	public static final String DATABASE_NAME = "cunkoudian.db";
	private Context context = null;
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
	 * oldVersion, so each new migration needs a case for the version it starts from.
	 */
	private static final int DATABASE_VERSION = 3;
	private static CKDDatabase instanse = null;

	public CKDDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * The first context passed is the one kept, and later calls return the same helper whatever
	 * context they pass.
	 */
	public static CKDDatabase getinstanse(Context context) {
		if (instanse == null) {
			instanse = new CKDDatabase(context);
		}
		return instanse;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		creatTables(db);
	}

	/**
	 * Every statement uses IF NOT EXISTS, so running it against a database that already has these
	 * tables leaves them unchanged. Only insideletter and messagedetail get an autoincrement _id
	 * key, and the user table has no key, so uniqueness of userId depends on the callers.
	 */
	public void creatTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TableUserInfo.tableName
				+ " (" + TableUserInfo.userId + " TEXT," + TableUserInfo.codeNum
				+ " TEXT," + TableUserInfo.zhihuiBean + " TEXT,"
				+ TableUserInfo.userType + " TEXT," + TableUserInfo.userName
				+ " TEXT," + TableUserInfo.nickName + " TEXT,"
				+ TableUserInfo.phoneNum + " TEXT," + TableUserInfo.userHeadUrl
				+ " TEXT," + TableUserInfo.sex + " TEXT,"
				+ TableUserInfo.birthday + " TEXT," + TableUserInfo.userBalance+" TEXT,"
				+ TableUserInfo.setPayPwd+" TEXT,"+TableUserInfo.address+" TEXT,"+TableUserInfo.addressId+" TEXT,"
				+ TableUserInfo.freezeBalance + " TEXT);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TableWSUserInfo.tableName
				+ " (" + TableWSUserInfo.wsUserId + " TEXT," + TableWSUserInfo.wsUserName
				+ " TEXT," + TableWSUserInfo.storeId + " TEXT,"
				+ TableWSUserInfo.wsUserImg + " TEXT," + TableWSUserInfo.storeName + " TEXT);");
		db.execSQL("create table if not exists insideletter (_id integer primary key autoincrement, userid varchar(50),friendid varchar(50),messagenum varchar(10),messagecontent varchar(100),messagetime varchar(50),messagetype varchar(20),messagestate varchar(20),messagepic varchar(50),messagename varchar(50))");
		db.execSQL("create table if not exists messagedetail (_id integer primary key autoincrement, userid varchar(50),messagetitle varchar(100),messagecontent varchar(100),messagetime varchar(50),messageid varchar(10),type varchar(10),messagetype varchar(10),fromuser varchar(10),touser varchar(10),goodsid varchar(20),goodsname varchar(20),goodsprice varchar(20),goodspicurl varchar(20),friendid varchar(20),chattype varchar(10),touserpic varchar(50),fromuserpic varchar(50),messagestate varchar(20))");
		db.execSQL("CREATE TABLE IF NOT EXISTS "+TableMessageInfo.tableName+" ("
					+TableMessageInfo.chatType+" TEXT,"
					+TableMessageInfo.messageTitle+" TEXT,"
					+TableMessageInfo.fromUser+" TEXT,"
					+TableMessageInfo.toUser+" TEXT,"
					+TableMessageInfo.messageContent+" TEXT,"
					+TableMessageInfo.fromUserPic+" TEXT,"
					+TableMessageInfo.toUserPic+" TEXT,"
					+TableMessageInfo.messageId+" TEXT,"
					+TableMessageInfo.friendid+" TEXT,"
					+TableMessageInfo.messageType+" TEXT,"
					+TableMessageInfo.messageSendTime+" TEXT"
					+");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// each step falls through to the later ones so older databases get every migration
		switch (oldVersion) {
		case 1:
			// A version 1 database gets the picture columns and setPayPwd that creatTables
			// declares for new installs, then continues into the version 2 step.
			db.execSQL("ALTER TABLE messagedetail ADD COLUMN touserpic");
			db.execSQL("ALTER TABLE messagedetail ADD COLUMN fromuserpic");
			db.execSQL("ALTER TABLE user ADD COLUMN setPayPwd");
		case 2:
			// IF NOT EXISTS lets this run safely for databases coming from version 1 as well as
			// from version 2.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TableWSUserInfo.tableName
					+ " (" + TableWSUserInfo.wsUserId + " TEXT," + TableWSUserInfo.wsUserName
					+ " TEXT," + TableWSUserInfo.storeId + " TEXT,"
					+ TableWSUserInfo.wsUserImg + " TEXT," + TableWSUserInfo.storeName + " TEXT);");	
		// Any other old version, including the current one, needs no change.
		default:
			break;
		}
	}

}
