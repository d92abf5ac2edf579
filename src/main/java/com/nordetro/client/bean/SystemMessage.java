/*
 * Data holder for system messages: an int status, a message and a body holding a list of entries
 * with id, title, content and send time. Entries implement Comparable so Collections.sort can
 * order a list of them newest first by their send time text.
 */
package com.nordetro.client.bean;

import java.util.List;

/**
 * 系统消息（只返回尚未送达的）
 */
public class SystemMessage {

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

		private List<SystemMessageListEntity> systemMessageList;

		public List<SystemMessageListEntity> getSystemMessageList() {
			return systemMessageList;
		}

		public void setSystemMessageList(List<SystemMessageListEntity> systemMessageList) {
			this.systemMessageList = systemMessageList;
		}

		public static class SystemMessageListEntity implements Comparable<SystemMessageListEntity> {

			/**
			 * Every field is a string, the send time included, so ordering depends on how the time
			 * text is formatted.
			 */
			private String messageId;
			private String messageTitle;
			private String messageContent;
			private String messageSendTime;

			public String getMessageId() {
				return messageId;
			}

			public void setMessageId(String messageId) {
				this.messageId = messageId;
			}

			public String getMessageTitle() {
				return messageTitle;
			}

			public void setMessageTitle(String messageTitle) {
				this.messageTitle = messageTitle;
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

			/**
			 * 按发送时间排列，最新的在前
			 */
			@Override
			public int compareTo(SystemMessageListEntity another) {
				// A missing send time becomes the empty string, which avoids a null dereference
				// and makes such entries sort after all dated ones; two missing times compare
				// equal.
				String mine = messageSendTime == null ? "" : messageSendTime;
				String other = another.messageSendTime == null ? "" : another.messageSendTime;
				// Swapping the operands reverses natural order: this time "09:00" against
				// another's "09:30" gives a positive result, so the later one sorts first. The
				// comparison is by characters, so it tracks real time only when every value uses
				// one fixed-width format.
				return other.compareTo(mine);
			}

		}
	}
}
