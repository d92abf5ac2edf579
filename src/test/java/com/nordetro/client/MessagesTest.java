/*
 * Robolectric tests of the messaging features: the message centre list, the system message list
 * and its detail, the shared-goods list, the store chat (sending, polling, history), the profile
 * entries and the InsideLetterDao storage rules. Most tests sign a member in by setting the user
 * id on the application, open a screen with an intent, wait for its list adapter, then read rows,
 * click them and check which screen comes next. The Backend rule's server store supplies the data,
 * and the chat tests also read or change it mid-test. The last two tests call the DAO directly for
 * user 7 and open no screen.
 */
package com.nordetro.client;

import static com.nordetro.client.Screens.follow;
import static com.nordetro.client.Screens.intent;
import static com.nordetro.client.Screens.open;
import static com.nordetro.client.Screens.row;
import static com.nordetro.client.Screens.started;
import static com.nordetro.client.Screens.text;
import static com.nordetro.client.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.activity.ChatActivity;
import com.nordetro.client.activity.GoodsDetailActivity;
import com.nordetro.client.activity.InsideLetterActivity;
import com.nordetro.client.activity.ServiceSettingActivity;
import com.nordetro.client.activity.ShareListActivity;
import com.nordetro.client.activity.SystemMessageActivity;
import com.nordetro.client.activity.SystemMessageDetailActivity;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.ChatMessage.BodyEntity.CommonMessageListEntity;
import com.nordetro.client.bean.InsideLetter.BodyEntity.NotifyCenterListEntity;
import com.nordetro.client.bean.SystemMessage.BodyEntity.SystemMessageListEntity;
import com.nordetro.client.db.dao.InsideLetterDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * A new DAO over the application context, used to check what the screens kept locally.
	 */
	private InsideLetterDao dao() {
		return new InsideLetterDao(NordeTroApplication.getInstance());
	}

	/** The centre lists the system, share and chat rows from the server, kept locally; each row opens its screen. */
	@Test
	public void messageCentre() throws Exception {
		// The DAO check below reads records kept under "1", the id set here.
		NordeTroApplication.getInstance().setUserId(1);
		InsideLetterActivity centre = open(InsideLetterActivity.class, intent(InsideLetterActivity.class));
		final ListView list = (ListView) centre.findViewById(R.id.lv_messages);
		// The adapter is only set once the load finishes, so rows are counted only after it
		// becomes non-null.
		until(() -> list.getAdapter() != null);
		assertEquals(3, list.getCount());
		// The patterns match literal '|' characters between fields, so each row's fields must
		// appear in this order; the system row must end with exactly 2 in its last field.
		assertTrue(row(list, 0), row(list, 0).matches("系统消息\\|.*\\|您有一张满100减10.*\\|2\\|"));
		assertTrue(row(list, 1), row(list, 1).matches("分享消息\\|.*\\|快来看看吧！102\\|.*"));
		assertTrue(row(list, 2), row(list, 2).matches("服饰店主\\|.*\\|您好.*"));
		// The chat row was also written to the local store under user "1", so it is checked there
		// by its name.
		assertEquals("服饰店主", dao().getChatMessages("1").get(0).getMessageName());
		// Each click goes to a freshly bound view from the screen's adapter, so the row's own
		// click handler runs without the list being laid out.
		list.getAdapter().getView(0, null, list).performClick();
		follow(centre, SystemMessageActivity.class);
		list.getAdapter().getView(1, null, list).performClick();
		follow(centre, ShareListActivity.class);
		list.getAdapter().getView(2, null, list).performClick();
		// The started intent is only read here and no ChatActivity is built; its extras carry the
		// friend id and name taken from the chat row.
		Intent chat = started(centre, ChatActivity.class);
		assertEquals("2 服饰店主", chat.getStringExtra("friendId") + " " + chat.getStringExtra("name"));
	}

	/** System messages, newest first, kept locally once the server has delivered them; a tap shows one. */
	@Test
	public void systemMessagesAndADetail() throws Exception {
		NordeTroApplication.getInstance().setUserId(1);
		// The second pass opens the screen again after the first one, and both passes must give
		// the same two rows and the same detail.
		for (int open = 0; open < 2; open++) {
			SystemMessageActivity messages = open(SystemMessageActivity.class, intent(SystemMessageActivity.class));
			final ListView list = (ListView) messages.findViewById(R.id.lv_systemmessage_list);
			until(() -> list.getAdapter() != null);
			assertEquals(2, list.getCount());
			// A null view with position 0 goes through the list's item click listener; position 0
			// is the newest message.
			list.performItemClick(null, 0, 0);
			SystemMessageDetailActivity detail = follow(messages, SystemMessageDetailActivity.class);
			// Content and time are joined by a space so that one assertion covers both views.
			assertEquals("您有一张满100减10的优惠券已到账，请在有效期内使用。 2026-12-15 10:30:00",
					text(detail, R.id.tv_content) + " " + text(detail, R.id.tv_time));
		}
	}

	@Test
	public void goodsSharedWithMeOpenTheGoods() throws Exception {
		NordeTroApplication.getInstance().setUserId(1);
		ShareListActivity shares = open(ShareListActivity.class, intent(ShareListActivity.class));
		final ListView list = (ListView) shares.findViewById(R.id.lv_share_list);
		until(() -> list.getAdapter() != null);
		assertEquals(1, list.getCount());
		assertTrue(row(list, 0), row(list, 0).contains("碎花连衣裙"));
		list.performItemClick(null, 0, 0);
		assertEquals("102", follow(shares, GoodsDetailActivity.class).getIntent().getStringExtra("goodsId"));
	}

	/** Chat with the store as the order details open it: send, receive by polling, history kept locally. */
	@Test
	public void chatWithAStore() throws Exception {
		NordeTroApplication.getInstance().setUserId(1);
		Intent intent = intent(ChatActivity.class).putExtra("friendId", "2").putExtra("name", "潮流服饰店");
		// The controller is kept so this chat can be paused, stopped and destroyed before a second
		// instance is built with the same intent.
		ActivityController<ChatActivity> first = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		ChatActivity chat = first.get();
		assertEquals("潮流服饰店", text(chat, R.id.tv_person));
		// A one-element array lets the lambdas passed to until capture it while element 0 is later
		// replaced with the second chat's list.
		final ListView[] list = { (ListView) chat.findViewById(R.id.lv_messages) };
		// One message is shown before anything is sent.
		until(() -> list[0].getAdapter() != null && list[0].getCount() == 1);
		EditText input = (EditText) chat.findViewById(R.id.et_content);
		// Focus is set on the shadow so that the activity sees the input as the focused view when
		// send is clicked.
		shadowOf(chat).setCurrentFocus(input);
		input.setText("有M码吗");
		chat.findViewById(R.id.btn_send).performClick();
		until(() -> list[0].getCount() == 2);
		// Index 1 is the message just sent; index 0 holds the message already in the list.
		JSONObject sent = backend.server.store().list("chatMessages").getJSONObject(1);
		assertEquals("1 2 有M码吗", sent.get("fromUser") + " " + sent.get("toUser") + " " + sent.get("messageContent"));
		// The local chat row for this friend now carries the latest message sent.
		assertEquals("有M码吗", dao().getChatMessages("1").get(0).getMessageContent());

		// The reply is added straight to the server's list, so only a poll can bring it to the
		// screen; the count reaching 3 shows that a poll picked it up.
		JSONObject reply = new JSONObject();
		reply.put("messageId", 3);
		reply.put("fromUser", 2);
		reply.put("toUser", 1);
		reply.put("messageContent", "有的，今天下单明天发货");
		reply.put("messageSendTime", "2026-12-17 10:00:00");
		backend.server.store().list("chatMessages").add(reply);
		until(() -> list[0].getCount() == 3);
		first.pause().stop().destroy();

		// The second chat, built from the same intent, must show all three messages, with the
		// reply as its third row.
		ActivityController<ChatActivity> again = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		list[0] = (ListView) again.get().findViewById(R.id.lv_messages);
		until(() -> list[0].getCount() == 3);
		assertTrue(row(list[0], 2), row(list[0], 2).contains("有的，今天下单明天发货"));
		again.pause().stop().destroy();
	}

	/** A chat whose poll is answered with no element: a message sent still shows, and the polling goes on. */
	@Test
	public void chatAfterAnEmptyPollAnswer() throws Exception {
		NordeTroApplication.getInstance().setUserId(13); // not demo: the chat records outlive the test
		String poll = "/shop-web/messageController/getChatMessage.do";
		// The poll endpoint now answers with an empty JSON array.
		backend.server.store().putFile(poll, "application/json", "[]".getBytes());
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
				intent(ChatActivity.class).putExtra("friendId", "2")).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.lv_messages);
		EditText input = (EditText) controller.get().findViewById(R.id.et_content);
		shadowOf(controller.get()).setCurrentFocus(input);
		input.setText("在吗");
		controller.get().findViewById(R.id.btn_send).performClick();
		// The sent message shows even though every poll so far has returned no element.
		until(() -> list.getAdapter() != null && list.getCount() == 1);
		// The new answer is a one-element array whose body lists one message from "2" to "13"; the
		// list growing to 2 shows that polling went on after the empty answers. UTF-8 is given
		// explicitly because the content is not ASCII.
		backend.server.store().putFile(poll, "application/json", ("[{\"status\":0,\"body\":{\"commonMessageList\":"
				+ "[{\"messageId\":\"9\",\"fromUser\":\"2\",\"toUser\":\"13\",\"chatType\":2,\"messageContent\":\"在的\"}]}}]")
				.getBytes(StandardCharsets.UTF_8));
		until(() -> list.getCount() == 2);
		controller.pause().stop().destroy();
	}

	/** The profile's entries open the message centre and the settings (the service-messages entry). */
	@Test
	public void profileEntries() throws Exception {
		NordeTroApplication.getInstance().setUserId(1);
		MainActivity main = open(MainActivity.class, intent(MainActivity.class));
		main.findViewById(R.id.radio_profile).performClick();
		// The settings entry is only looked up after the profile tab has been shown.
		until(() -> main.findViewById(R.id.home_setting_layout) != null);
		main.findViewById(R.id.home_setting_layout).performClick();
		// Finding bt_exit shows that the settings screen's layout was inflated.
		assertTrue(follow(main, ServiceSettingActivity.class).findViewById(R.id.bt_exit) != null);
		main.findViewById(R.id.ll_inside_message).performClick();
		follow(main, InsideLetterActivity.class);
	}


	/**
	 * Builds a chat entity with only id, sender, chat type and content set; every other field
	 * stays unset.
	 */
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
		NordeTroApplication.getInstance().setUserId(7);
		InsideLetterDao dao = new InsideLetterDao(NordeTroApplication.getInstance());
		SystemMessageListEntity older = new SystemMessageListEntity();
		older.setMessageId("1");
		older.setMessageSendTime("2026-12-01 08:00:00");
		SystemMessageListEntity newer = new SystemMessageListEntity();
		newer.setMessageId("2");
		newer.setMessageSendTime("2026-12-15 10:30:00");
		// The older message is added twice, yet only two rows remain, so a repeated message id
		// does not create a second row.
		dao.addSystemMessage(older);
		dao.addSystemMessage(newer);
		dao.addSystemMessage(older);
		ArrayList<SystemMessageListEntity> stored = dao.getSystemMessages("7");
		// The sort uses the entity's own ordering; after it, id "2" (the later send time) comes
		// first, which makes the order newest first.
		Collections.sort(stored);
		assertEquals(2, stored.size());
		assertEquals("2", stored.get(0).getMessageId());
		// Member "2" has no rows, so rows are kept per member.
		assertEquals(0, dao.getSystemMessages("2").size());

		// Three adds give two rows: the repeated id "7" is stored once, and the message with a
		// null id sent by member 7 (chat type 1) is stored.
		dao.addChatMessage(chat("7", "2", 2, "在吗"), "2");
		dao.addChatMessage(chat(null, "7", 1, "在"), "2");
		dao.addChatMessage(chat("7", "2", 2, "在吗"), "2");
		List<CommonMessageListEntity> history = dao.getChatMessagesWithFriend("7", "2");
		assertEquals(2, history.size());
		// Index 1 is the message added second, so the history comes back in the order it was
		// added.
		assertEquals("在", history.get(1).getMessageContent());
		assertEquals(1, history.get(1).getChatType());
	}

	/** The centre keeps one row per type for system/share and one per friend for chats. */
	@Test
	public void centreRowsAreUpdatedInPlace() {
		NordeTroApplication.getInstance().setUserId(7);
		InsideLetterDao dao = new InsideLetterDao(NordeTroApplication.getInstance());
		NotifyCenterListEntity system = new NotifyCenterListEntity();
		system.setMessageType("1");
		system.setMessageNum("2");
		// No type "1" row exists yet for member 7.
		assertTrue(!dao.hasMessage("7", "1"));
		dao.addInsideLetter(system);
		system.setMessageNum("0");
		// The update changes the stored count of the same row from "2" to "0".
		dao.updateMessage(system, "1");
		assertEquals("0", dao.getSystemMessage("7").getMessageNum());
		// No share row was added, so the share lookup returns null.
		assertNull(dao.getShareMessage("7"));

		// Chat centre rows are written from raw ContentValues keyed by column name, with message
		// type 0.
		ContentValues values = new ContentValues();
		values.put("userid", 7);
		values.put("friendid", "2");
		values.put("messagetype", 0);
		values.put("messagecontent", "在");
		dao.addInsideLetter(values);
		assertTrue(dao.hasChatMessage("7", "2"));
		values.put("messagecontent", "好的");
		// The update is keyed by member and friend, so the count stays at one row and only its
		// content changes.
		dao.updateChatMessage(values, "7", "2");
		assertEquals(1, dao.getChatMessages("7").size());
		assertEquals("好的", dao.getChatMessages("7").get(0).getMessageContent());
	}
}
