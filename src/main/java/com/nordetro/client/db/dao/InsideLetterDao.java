/*
 * Reads and writes two SQLite tables through one writable database opened in the constructor.
 * Summary rows in insideletter are kept one per user and type, or per user and friend for chats,
 * by checking with hasMessage or hasChatMessage and then calling the matching update or add
 * method. Detail rows in messagedetail are inserted at most once per user, type and messageId,
 * because each add method returns early when hasDetail finds the id. Readers take an explicit
 * userId and fill beans column by column in projection order.
 */
package com.nordetro.client.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.ChatMessage.BodyEntity.CommonMessageListEntity;
import com.nordetro.client.bean.InsideLetter.BodyEntity.NotifyCenterListEntity;
import com.nordetro.client.bean.ShareMessage.BodyEntity.ShareMessageListEntity;
import com.nordetro.client.bean.SystemMessage.BodyEntity.SystemMessageListEntity;
import com.nordetro.client.db.CKDDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 站内信的本地存储：insideletter 存消息中心每类（聊天按好友）一条的最新状态，
 * messagedetail 存系统消息、分享消息和聊天记录（type 1 系统，3 分享，0 聊天）。
 * 没有userId参数的写入方法记在当前登录用户名下。
 */
public class InsideLetterDao {

	/**
	 * Type codes written to insideletter.messagetype and messagedetail.type; readers filter with
	 * the same values, so changing one breaks lookups of rows already stored.
	 */
	private static final String TYPE_CHAT = "0";
	private static final String TYPE_SYSTEM = "1";
	private static final String TYPE_SHARE = "3";

	/**
	 * Opened once per DAO from the CKDDatabase accessor and shared by every method.
	 */
	private SQLiteDatabase db;

	public InsideLetterDao(Context context) {
		db = CKDDatabase.getinstanse(context).getWritableDatabase();
	}

	/**
	 * Turns the application's current user id into text by string concatenation, so it can be
	 * bound as a selection argument and stored in the userid column.
	 */
	private String currentUser() {
		return "" + NordeTroApplication.getInstance().getUserId();
	}

	/*
	 * 消息中心
	 */
	public boolean hasMessage(String userId, String messageType) {
		// Only _id is fetched, since the result only has to tell whether any row matches.
		Cursor cursor = db.query("insideletter", new String[]{"_id"}, "userid=? and messagetype=?",
				new String[]{userId, messageType}, null, null, null);
		// moveToNext returns false on an empty result, giving false; the cursor is closed before
		// returning either way.
		boolean has = cursor.moveToNext();
		cursor.close();
		return has;
	}

	public void updateMessage(NotifyCenterListEntity bean, String messageType) {
		// Matches rows of the current user, not a passed userId; when no row exists nothing
		// changes, so a first entry needs addInsideLetter.
		db.update("insideletter", toValues(bean), "userid=? and messagetype=?",
				new String[]{currentUser(), messageType});
	}

	public void addInsideLetter(NotifyCenterListEntity bean) {
		// Inserts without any duplicate check, so calling it when hasMessage is already true adds
		// a second row of that type.
		db.insert("insideletter", null, toValues(bean));
	}

	public void addInsideLetter(ContentValues values) {
		// Stores the values as given; the caller must supply userid itself, since toValues is not
		// applied here.
		db.insert("insideletter", null, values);
	}

	public boolean hasChatMessage(String userId, String friendId) {
		// Adds friendid to the key, so each friend keeps a separate chat summary row.
		Cursor cursor = db.query("insideletter", new String[]{"_id"}, "userid=? and messagetype=? and friendid=?",
				new String[]{userId, TYPE_CHAT, friendId}, null, null, null);
		boolean has = cursor.moveToNext();
		cursor.close();
		return has;
	}

	public void updateChatMessage(NotifyCenterListEntity bean, String userId, String friendId) {
		// toValues writes the current user into userid, whatever userId is passed for matching.
		updateChatMessage(toValues(bean), userId, friendId);
	}

	public void updateChatMessage(ContentValues values, String userId, String friendId) {
		db.update("insideletter", values, "userid=? and messagetype=? and friendid=?",
				new String[]{userId, TYPE_CHAT, friendId});
	}

	public NotifyCenterListEntity getSystemMessage(String userId) {
		// getLetters sorts by messagetime descending, so this returns the row with the highest
		// time value, or null when the user has none.
		List<NotifyCenterListEntity> list = getLetters(userId, TYPE_SYSTEM);
		return list.size() > 0 ? list.get(0) : null;
	}

	public NotifyCenterListEntity getShareMessage(String userId) {
		List<NotifyCenterListEntity> list = getLetters(userId, TYPE_SHARE);
		return list.size() > 0 ? list.get(0) : null;
	}

	public List<NotifyCenterListEntity> getChatMessages(String userId) {
		// One summary per friend, highest messagetime first.
		return getLetters(userId, TYPE_CHAT);
	}

	private List<NotifyCenterListEntity> getLetters(String userId, String messageType) {
		List<NotifyCenterListEntity> list = new ArrayList<NotifyCenterListEntity>();
		// Sorted by messagetime descending as SQLite compares the stored values; the getString
		// indexes below follow this projection order, so both must change together.
		Cursor cursor = db.query("insideletter", new String[]{"friendid", "messagenum", "messagecontent",
						"messagetime", "messagetype", "messagestate", "messagepic", "messagename"},
				"userid=? and messagetype=?", new String[]{userId, messageType}, null, null, "messagetime desc");
		while (cursor.moveToNext()) {
			NotifyCenterListEntity bean = new NotifyCenterListEntity();
			bean.setFriendId(cursor.getString(0));
			bean.setMessageNum(cursor.getString(1));
			bean.setMessageContent(cursor.getString(2));
			bean.setMessageTime(cursor.getString(3));
			bean.setMessageType(cursor.getString(4));
			bean.setMessageState(cursor.getString(5));
			bean.setMessagePic(cursor.getString(6));
			bean.setMessageName(cursor.getString(7));
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	private ContentValues toValues(NotifyCenterListEntity bean) {
		ContentValues values = new ContentValues();
		// Every summary written through this method is filed under the current user; the remaining
		// columns copy the bean's getters.
		values.put("userid", currentUser());
		values.put("friendid", bean.getFriendId());
		values.put("messagenum", bean.getMessageNum());
		values.put("messagecontent", bean.getMessageContent());
		values.put("messagetime", bean.getMessageTime());
		values.put("messagetype", bean.getMessageType());
		values.put("messagestate", bean.getMessageState());
		values.put("messagepic", bean.getMessagePic());
		values.put("messagename", bean.getMessageName());
		return values;
	}

	/*
	 * 消息明细，已存过的messageId不再存
	 */
	private boolean hasDetail(String type, String messageId) {
		// A message without an id is never seen as stored, so each add inserts it again.
		if (messageId == null) {
			return false;
		}
		// The check covers the current user and the given type only, so equal ids under other
		// types or users do not block an insert.
		Cursor cursor = db.query("messagedetail", new String[]{"_id"}, "userid=? and type=? and messageid=?",
				new String[]{currentUser(), type, messageId}, null, null, null);
		boolean has = cursor.moveToNext();
		cursor.close();
		return has;
	}

	public void addSystemMessage(SystemMessageListEntity message) {
		// Example: if the same messageId arrives in two responses, the second call returns here
		// and only one row remains.
		if (hasDetail(TYPE_SYSTEM, message.getMessageId())) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("userid", currentUser());
		values.put("type", TYPE_SYSTEM);
		values.put("messageid", message.getMessageId());
		values.put("messagetitle", message.getMessageTitle());
		values.put("messagecontent", message.getMessageContent());
		values.put("messagetime", message.getMessageSendTime());
		db.insert("messagedetail", null, values);
	}

	public ArrayList<SystemMessageListEntity> getSystemMessages(String userId) {
		ArrayList<SystemMessageListEntity> list = new ArrayList<SystemMessageListEntity>();
		// Ordered by _id ascending; callers wanting newest first can sort the list with the
		// entity's compareTo.
		Cursor cursor = db.query("messagedetail", new String[]{"messageid", "messagetitle", "messagecontent", "messagetime"},
				"userid=? and type=?", new String[]{userId, TYPE_SYSTEM}, null, null, "_id");
		while (cursor.moveToNext()) {
			SystemMessageListEntity message = new SystemMessageListEntity();
			message.setMessageId(cursor.getString(0));
			message.setMessageTitle(cursor.getString(1));
			message.setMessageContent(cursor.getString(2));
			message.setMessageSendTime(cursor.getString(3));
			list.add(message);
		}
		cursor.close();
		return list;
	}

	public void addShareMessage(ShareMessageListEntity message) {
		// Skips ids already stored as share messages for the current user.
		if (hasDetail(TYPE_SHARE, message.getMessageId())) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("userid", currentUser());
		values.put("type", TYPE_SHARE);
		values.put("messageid", message.getMessageId());
		values.put("goodsid", message.getGoodsId());
		values.put("goodsname", message.getGoodsName());
		values.put("goodsprice", message.getGoodsPrice());
		values.put("goodspicurl", message.getGoodsPicUrl());
		values.put("messagecontent", message.getMessageContent());
		values.put("messagetime", message.getMessageSendTime());
		values.put("fromuser", message.getFromUser());
		db.insert("messagedetail", null, values);
	}

	public ArrayList<ShareMessageListEntity> getShareMessages(String userId) {
		ArrayList<ShareMessageListEntity> list = new ArrayList<ShareMessageListEntity>();
		Cursor cursor = db.query("messagedetail", new String[]{"messageid", "goodsid", "goodsname", "goodsprice",
						"goodspicurl", "messagecontent", "messagetime", "fromuser"},
				"userid=? and type=?", new String[]{userId, TYPE_SHARE}, null, null, "_id");
		while (cursor.moveToNext()) {
			ShareMessageListEntity message = new ShareMessageListEntity();
			message.setMessageId(cursor.getString(0));
			message.setGoodsId(cursor.getString(1));
			message.setGoodsName(cursor.getString(2));
			message.setGoodsPrice(cursor.getString(3));
			message.setGoodsPicUrl(cursor.getString(4));
			message.setMessageContent(cursor.getString(5));
			message.setMessageSendTime(cursor.getString(6));
			message.setFromUser(cursor.getString(7));
			list.add(message);
		}
		cursor.close();
		return list;
	}

	public void addChatMessage(CommonMessageListEntity message, String friendId) {
		// The duplicate check ignores friendId, so an id already stored for one friend is not
		// stored again for another.
		if (hasDetail(TYPE_CHAT, message.getMessageId())) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("userid", currentUser());
		values.put("type", TYPE_CHAT);
		// friendId is stored with each row so getChatMessagesWithFriend can select one
		// conversation.
		values.put("friendid", friendId);
		values.put("messageid", message.getMessageId());
		values.put("fromuser", message.getFromUser());
		values.put("touser", message.getToUser());
		// chatType is stored as text and read back with getInt.
		values.put("chattype", "" + message.getChatType());
		values.put("messagecontent", message.getMessageContent());
		values.put("messagetime", message.getMessageSendTime());
		values.put("fromuserpic", message.getFromUserPic());
		values.put("touserpic", message.getToUserPic());
		values.put("messagetitle", message.getMessageTitle());
		values.put("messagetype", message.getMessageType());
		db.insert("messagedetail", null, values);
	}

	/**
	 * 与某好友的全部聊天记录，按存入的先后（即收发的先后）
	 */
	public List<CommonMessageListEntity> getChatMessagesWithFriend(String userId, String friendId) {
		ArrayList<CommonMessageListEntity> list = new ArrayList<CommonMessageListEntity>();
		Cursor cursor = db.query("messagedetail", new String[]{"messageid", "fromuser", "touser", "chattype",
						"messagecontent", "messagetime", "fromuserpic", "touserpic", "messagetitle", "messagetype"},
				"userid=? and type=? and friendid=?", new String[]{userId, TYPE_CHAT, friendId}, null, null, "_id");
		while (cursor.moveToNext()) {
			CommonMessageListEntity message = new CommonMessageListEntity();
			message.setMessageId(cursor.getString(0));
			message.setFromUser(cursor.getString(1));
			message.setToUser(cursor.getString(2));
			// A missing chattype reads as 0 instead of failing.
			message.setChatType(cursor.isNull(3) ? 0 : cursor.getInt(3));
			message.setMessageContent(cursor.getString(4));
			message.setMessageSendTime(cursor.getString(5));
			message.setFromUserPic(cursor.getString(6));
			message.setToUserPic(cursor.getString(7));
			message.setMessageTitle(cursor.getString(8));
			message.setMessageType(cursor.getString(9));
			// friendId comes from the argument rather than the column; the query already limits
			// rows to that friend.
			message.setFriendId(friendId);
			list.add(message);
		}
		cursor.close();
		return list;
	}
}
