/*
 * Response for chat messages: status and msg at the top, and a body holding a list of message
 * entries. Each entry carries ids, sender and receiver, their pictures, the content, send time,
 * title and type, plus an int chatType; every other entry field is a String. Callers reach the
 * entries through getBody, then getCommonMessageList, and each of these returns null until it is
 * set.
 */
package com.nordetro.client.bean;

import java.util.List;

/**
 * 聊天消息（只返回好友发来、尚未送达的）
 */
public class ChatMessage {

	/**
	 * Kept as an int, whereas CateGoryType and HomeInfo keep status as a String.
	 */
	private int status;
	private String msg;
	private BodyEntity body;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public BodyEntity getBody() {
		return body;
	}

	public void setBody(BodyEntity body) {
		this.body = body;
	}

	public static class BodyEntity {

		/**
		 * Null until setCommonMessageList runs; the getter returns the stored list itself.
		 */
		private List<CommonMessageListEntity> commonMessageList;

		public List<CommonMessageListEntity> getCommonMessageList() {
			return commonMessageList;
		}

		public void setCommonMessageList(List<CommonMessageListEntity> commonMessageList) {
			this.commonMessageList = commonMessageList;
		}

		/**
		 * One message entry; messageId, friendId and the user fields are strings, so compare them
		 * with equals rather than ==.
		 */
		public static class CommonMessageListEntity {

			private String messageId;
			private String fromUser;
			private String toUser;
			/**
			 * The entry's only int field; it defaults to 0 until set.
			 */
			private int chatType;
			private String messageContent;
			/**
			 * Held as the raw string; no date parsing or ordering happens here.
			 */
			private String messageSendTime;
			private String fromUserPic;
			private String toUserPic;
			private String messageTitle;
			private String messageType;
			private String friendId;

			public String getMessageId() {
				return messageId;
			}

			public void setMessageId(String messageId) {
				this.messageId = messageId;
			}

			public String getFromUser() {
				return fromUser;
			}

			public void setFromUser(String fromUser) {
				this.fromUser = fromUser;
			}

			public String getToUser() {
				return toUser;
			}

			public void setToUser(String toUser) {
				this.toUser = toUser;
			}

			public int getChatType() {
				return chatType;
			}

			public void setChatType(int chatType) {
				this.chatType = chatType;
			}

			public String getMessageContent() {
				return messageContent;
			}

			public void setMessageContent(String messageContent) {
				this.messageContent = messageContent;
			}

			public String getMessageSendTime() {
				return messageSendTime;
			}

			public void setMessageSendTime(String messageSendTime) {
				this.messageSendTime = messageSendTime;
			}

			public String getFromUserPic() {
				return fromUserPic;
			}

			public void setFromUserPic(String fromUserPic) {
				this.fromUserPic = fromUserPic;
			}

			public String getToUserPic() {
				return toUserPic;
			}

			public void setToUserPic(String toUserPic) {
				this.toUserPic = toUserPic;
			}

			public String getMessageTitle() {
				return messageTitle;
			}

			public void setMessageTitle(String messageTitle) {
				this.messageTitle = messageTitle;
			}

			public String getMessageType() {
				return messageType;
			}

			public void setMessageType(String messageType) {
				this.messageType = messageType;
			}

			public String getFriendId() {
				return friendId;
			}

			public void setFriendId(String friendId) {
				this.friendId = friendId;
			}

		}
	}
}
