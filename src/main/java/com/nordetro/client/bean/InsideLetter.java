/*
 * Message center response with int status and msg, and a body holding a list of notification
 * entries. Every entry field is a String: friend id, message count, latest content, time, type,
 * state, picture and name, so counts and states must be parsed or compared as text. Entries are
 * reached through getBody, then getNotifyCenterList, and each is null until set.
 */
package com.nordetro.client.bean;

import java.util.List;

/**
 * 消息中心：系统消息、分享消息各一条汇总，聊天按好友各一条
 */
public class InsideLetter {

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

		private List<NotifyCenterListEntity> notifyCenterList;

		public List<NotifyCenterListEntity> getNotifyCenterList() {
			return notifyCenterList;
		}

		public void setNotifyCenterList(List<NotifyCenterListEntity> notifyCenterList) {
			this.notifyCenterList = notifyCenterList;
		}

		/**
		 * One row of the center; friendId is a String, so compare it with equals.
		 */
		public static class NotifyCenterListEntity {

			private String friendId;
			/**
			 * A count held as a String; for example, "3" must go through Integer.parseInt before
			 * it can be compared with zero, and a null value makes parseInt throw.
			 */
			private String messageNum;
			private String messageContent;
			private String messageTime;
			private String messageType;
			/**
			 * The state is kept as raw text, with no mapping here.
			 */
			private String messageState;
			private String messagePic;
			private String messageName;

			public String getFriendId() {
				return friendId;
			}

			public void setFriendId(String friendId) {
				this.friendId = friendId;
			}

			public String getMessageNum() {
				return messageNum;
			}

			public void setMessageNum(String messageNum) {
				this.messageNum = messageNum;
			}

			public String getMessageContent() {
				return messageContent;
			}

			public void setMessageContent(String messageContent) {
				this.messageContent = messageContent;
			}

			public String getMessageTime() {
				return messageTime;
			}

			public void setMessageTime(String messageTime) {
				this.messageTime = messageTime;
			}

			public String getMessageType() {
				return messageType;
			}

			public void setMessageType(String messageType) {
				this.messageType = messageType;
			}

			public String getMessageState() {
				return messageState;
			}

			public void setMessageState(String messageState) {
				this.messageState = messageState;
			}

			public String getMessagePic() {
				return messagePic;
			}

			public void setMessagePic(String messagePic) {
				this.messagePic = messagePic;
			}

			public String getMessageName() {
				return messageName;
			}

			public void setMessageName(String messageName) {
				this.messageName = messageName;
			}

		}
	}
}
