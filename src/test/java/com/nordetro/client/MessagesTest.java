package com.nordetro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.ChatMessage.BodyEntity.CommonMessageListEntity;
import com.nordetro.client.bean.InsideLetter.BodyEntity.NotifyCenterListEntity;
import com.nordetro.client.bean.SystemMessage.BodyEntity.SystemMessageListEntity;
import com.nordetro.client.db.dao.InsideLetterDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	private static CommonMessageListEntity chat(String messageId, String from, int chatType, String content) {
		CommonMessageListEntity message = new CommonMessageListEntity();
		message.setMessageId(messageId);
		message.setFromUser(from);
		message.setChatType(chatType);
		message.setMessageContent(content);
		return message;
	}

	/** Rows are kept for the member signed in; a message fetched again is not stored twice. */
	@Test
	public void storesEachMessageOnceForTheSignedInMember() {
		NordeTroApplication.getInstance().setUserId(1);
		InsideLetterDao dao = new InsideLetterDao(NordeTroApplication.getInstance());
		SystemMessageListEntity older = new SystemMessageListEntity();
		older.setMessageId("1");
		older.setMessageSendTime("2026-12-01 08:00:00");
		SystemMessageListEntity newer = new SystemMessageListEntity();
		newer.setMessageId("2");
		newer.setMessageSendTime("2026-12-15 10:30:00");
		dao.addSystemMessage(older);
		dao.addSystemMessage(newer);
		dao.addSystemMessage(older);
		ArrayList<SystemMessageListEntity> stored = dao.getSystemMessages("1");
		Collections.sort(stored);
		assertEquals(2, stored.size());
		assertEquals("2", stored.get(0).getMessageId());
		assertEquals(0, dao.getSystemMessages("2").size());

		dao.addChatMessage(chat("7", "2", 2, "在吗"), "2");
		dao.addChatMessage(chat(null, "1", 1, "在"), "2");
		dao.addChatMessage(chat("7", "2", 2, "在吗"), "2");
		List<CommonMessageListEntity> history = dao.getChatMessagesWithFriend("1", "2");
		assertEquals(2, history.size());
		assertEquals("在", history.get(1).getMessageContent());
		assertEquals(1, history.get(1).getChatType());
	}

	/** The centre keeps one row per type for system/share and one per friend for chats. */
	@Test
	public void centreRowsAreUpdatedInPlace() {
		NordeTroApplication.getInstance().setUserId(1);
		InsideLetterDao dao = new InsideLetterDao(NordeTroApplication.getInstance());
		NotifyCenterListEntity system = new NotifyCenterListEntity();
		system.setMessageType("1");
		system.setMessageNum("2");
		assertTrue(!dao.hasMessage("1", "1"));
		dao.addInsideLetter(system);
		system.setMessageNum("0");
		dao.updateMessage(system, "1");
		assertEquals("0", dao.getSystemMessage("1").getMessageNum());
		assertNull(dao.getShareMessage("1"));

		ContentValues values = new ContentValues();
		values.put("userid", 1);
		values.put("friendid", "2");
		values.put("messagetype", 0);
		values.put("messagecontent", "在");
		dao.addInsideLetter(values);
		assertTrue(dao.hasChatMessage("1", "2"));
		values.put("messagecontent", "好的");
		dao.updateChatMessage(values, "1", "2");
		assertEquals(1, dao.getChatMessages("1").size());
		assertEquals("好的", dao.getChatMessages("1").get(0).getMessageContent());
	}
}
