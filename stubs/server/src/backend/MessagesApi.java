package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: the endpoints of the app's message screens: the notify centre, system messages, goods shared
 * with the member and chat. The app keeps its own copy of what it fetched, so each list hands out
 * only what was not delivered to the member yet and marks it delivered.
 *
 * Collections (seed/messages.json):
 * - systemMessages: {messageId, userId (0: every member), messageTitle, messageContent,
 *   messageSendTime, deliveredTo [userId]}.
 * - shareMessages: {messageId, toUserId, fromUserId, fromUser (a name), goodsId, goodsName, goodsPrice, goodsPicUrl,
 *   messageContent, messageSendTime, delivered}; made by the distribution area's goods sharing.
 * - chatMessages: {messageId, fromUser, toUser, messageContent, messageSendTime, delivered}.
 */
class MessagesApi {
	static void register(BackendServer s) {
		s.shop("messageController/getNotifyCenterList", MessagesApi::notifyCenter);
		s.shop("messageController/getSystemMessage", MessagesApi::systemMessages);
		s.shop("messageController/getShareGoodsMessage", MessagesApi::shareMessages);
		s.shop("messageController/getChatMessage", MessagesApi::chatMessages);
		s.shop("messageController/sendCustomerMessage", MessagesApi::sendMessage);
	}

	static boolean forMember(JSONObject message, int userId) {
		int to = message.getIntValue("userId");
		return to == 0 || to == userId;
	}

	static boolean deliveredTo(JSONObject message, int userId) {
		JSONArray delivered = message.getJSONArray("deliveredTo");
		return delivered != null && delivered.contains(userId);
	}

	static JSONObject summary(String type, String name, JSONObject latest, int unread) {
		JSONObject entry = new JSONObject(true);
		entry.put("messageType", type);
		entry.put("friendId", "");
		entry.put("messageName", name);
		entry.put("messagePic", "");
		entry.put("messageContent", latest.getString("messageContent"));
		entry.put("messageTime", latest.getString("messageSendTime"));
		entry.put("messageNum", "" + unread);
		entry.put("messageState", unread > 0 ? "1" : "0");
		return entry;
	}

	static JSONObject notifyCenter(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		int userId = member.getIntValue("userId");
		JSONArray list = new JSONArray();
		JSONObject latest = null;
		int unread = 0;
		for (Object o : c.store.list("systemMessages")) {
			JSONObject message = (JSONObject) o;
			if (forMember(message, userId)) {
				latest = newer(latest, message);
				unread += deliveredTo(message, userId) ? 0 : 1;
			}
		}
		if (latest != null) {
			list.add(summary("1", "系统消息", latest, unread));
		}
		latest = null;
		unread = 0;
		for (Object o : c.store.list("shareMessages")) {
			JSONObject message = (JSONObject) o;
			if (message.getIntValue("toUserId") == userId) {
				latest = newer(latest, message);
				unread += message.getBooleanValue("delivered") ? 0 : 1;
			}
		}
		if (latest != null) {
			list.add(summary("3", "分享消息", latest, unread));
		}
		// one row per chat partner, the latest conversation first
		Map<Integer, JSONObject> lastByFriend = new LinkedHashMap<Integer, JSONObject>();
		Map<Integer, Integer> unreadByFriend = new LinkedHashMap<Integer, Integer>();
		for (Object o : c.store.list("chatMessages")) {
			JSONObject message = (JSONObject) o;
			int from = message.getIntValue("fromUser");
			int to = message.getIntValue("toUser");
			if (from != userId && to != userId) {
				continue;
			}
			int friend = from == userId ? to : from;
			lastByFriend.put(friend, newer(lastByFriend.get(friend), message));
			int count = unreadByFriend.containsKey(friend) ? unreadByFriend.get(friend) : 0;
			unreadByFriend.put(friend, count + (to == userId && !message.getBooleanValue("delivered") ? 1 : 0));
		}
		List<JSONObject> chats = new ArrayList<JSONObject>();
		for (Map.Entry<Integer, JSONObject> e : lastByFriend.entrySet()) {
			JSONObject friend = c.store.member(e.getKey());
			JSONObject entry = summary("0", friend == null ? "客服" : friend.getString("nickName"), e.getValue(),
					unreadByFriend.get(e.getKey()));
			entry.put("friendId", "" + e.getKey());
			entry.put("messagePic", friend == null ? "" : friend.getString("userHeadUrl"));
			chats.add(entry);
		}
		chats.sort((a, b) -> b.getString("messageTime").compareTo(a.getString("messageTime")));
		list.addAll(chats);
		JSONObject body = new JSONObject();
		body.put("notifyCenterList", list);
		return Reply.ok(body);
	}

	static JSONObject newer(JSONObject a, JSONObject b) {
		return a == null || b.getString("messageSendTime").compareTo(a.getString("messageSendTime")) >= 0 ? b : a;
	}

	static JSONObject systemMessages(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		int userId = member.getIntValue("userId");
		JSONArray list = new JSONArray();
		for (Object o : c.store.list("systemMessages")) {
			JSONObject message = (JSONObject) o;
			if (!forMember(message, userId) || deliveredTo(message, userId)) {
				continue;
			}
			if (message.getJSONArray("deliveredTo") == null) {
				message.put("deliveredTo", new JSONArray());
			}
			message.getJSONArray("deliveredTo").add(userId);
			JSONObject item = new JSONObject(true);
			item.put("messageId", message.getString("messageId"));
			item.put("messageTitle", message.getString("messageTitle"));
			item.put("messageContent", message.getString("messageContent"));
			item.put("messageSendTime", message.getString("messageSendTime"));
			list.add(item);
		}
		JSONObject body = new JSONObject();
		body.put("systemMessageList", list);
		return Reply.ok(body);
	}

	static JSONObject shareMessages(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONArray list = new JSONArray();
		for (Object o : c.store.list("shareMessages")) {
			JSONObject message = (JSONObject) o;
			if (message.getIntValue("toUserId") != member.getIntValue("userId") || message.getBooleanValue("delivered")) {
				continue;
			}
			message.put("delivered", true);
			JSONObject item = new JSONObject(true);
			for (String field : new String[] { "messageId", "goodsId", "goodsName", "goodsPrice", "goodsPicUrl",
					"messageContent", "messageSendTime", "fromUser" }) {
				item.put(field, message.getString(field));
			}
			list.add(item);
		}
		JSONObject body = new JSONObject();
		body.put("shareMessageList", list);
		return Reply.ok(body);
	}

	static JSONObject chatMessages(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		int userId = member.getIntValue("userId");
		JSONObject friend = recipient(c.store, c.str("friendId"));
		int friendId = friend == null ? 0 : friend.getIntValue("userId");
		JSONArray list = new JSONArray();
		for (Object o : c.store.list("chatMessages")) {
			JSONObject message = (JSONObject) o;
			if (message.getIntValue("fromUser") != friendId || message.getIntValue("toUser") != userId
					|| message.getBooleanValue("delivered")) {
				continue;
			}
			message.put("delivered", true);
			JSONObject item = new JSONObject(true);
			item.put("messageId", message.getString("messageId"));
			item.put("fromUser", "" + friendId);
			item.put("toUser", "" + userId);
			item.put("chatType", 2);
			item.put("messageContent", message.getString("messageContent"));
			item.put("messageSendTime", message.getString("messageSendTime"));
			item.put("fromUserPic", friend == null ? "" : friend.getString("userHeadUrl"));
			item.put("toUserPic", member.getString("userHeadUrl"));
			list.add(item);
		}
		JSONObject body = new JSONObject();
		body.put("commonMessageList", list);
		return Reply.ok(body);
	}

	/** The member a chat goes to: by userId, or by a phone number (a member's, or a store's owner). */
	static JSONObject recipient(Store store, String id) {
		JSONObject member = id.matches("\\d{1,9}") ? store.member(Integer.parseInt(id)) : null;
		if (member == null) {
			member = store.find("members", "phoneNum", id);
		}
		if (member == null) {
			JSONObject shop = store.find("stores", "phone", id);
			member = shop == null ? null : store.member(shop.getIntValue("memberId"));
		}
		return member;
	}

	static JSONObject sendMessage(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject to = recipient(c.store, c.str("toUserId"));
		if (to == null) {
			return Reply.fail(2, "对方不存在");
		}
		if (c.str("context").isEmpty()) {
			return Reply.fail(2, "消息不能为空");
		}
		JSONObject message = new JSONObject(true);
		message.put("messageId", c.store.nextId("chatMessages", "messageId"));
		message.put("fromUser", member.getIntValue("userId"));
		message.put("toUser", to.getIntValue("userId"));
		message.put("messageContent", c.str("context"));
		message.put("messageSendTime", AftersaleApi.now());
		message.put("delivered", false);
		c.store.list("chatMessages").add(message);
		return Reply.ok();
	}
}
