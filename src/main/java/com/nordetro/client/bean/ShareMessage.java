/*
 * Data holder for shared goods messages: an int status, a message and a body holding a list of
 * entries with goods data, text, send time and sender. Entries implement Comparable so a list of
 * them can be sorted with Collections.sort to put the newest first.
 */
package com.nordetro.client.bean;

import java.util.List;

/**
 * 分享给我的商品（只返回尚未送达的）
 */
public class ShareMessage {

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

		private List<ShareMessageListEntity> shareMessageList;

		public List<ShareMessageListEntity> getShareMessageList() {
			return shareMessageList;
		}

		public void setShareMessageList(List<ShareMessageListEntity> shareMessageList) {
			this.shareMessageList = shareMessageList;
		}

		/**
		 * All fields are strings, including goodsId and the send time, so ordering depends on how
		 * the time text is written.
		 */
		public static class ShareMessageListEntity implements Comparable<ShareMessageListEntity> {

			private String messageId;
			private String goodsId;
			private String goodsName;
			private String goodsPrice;
			private String goodsPicUrl;
			private String messageContent;
			private String messageSendTime;
			private String fromUser;

			public String getMessageId() {
				return messageId;
			}

			public void setMessageId(String messageId) {
				this.messageId = messageId;
			}

			public String getGoodsId() {
				return goodsId;
			}

			public void setGoodsId(String goodsId) {
				this.goodsId = goodsId;
			}

			public String getGoodsName() {
				return goodsName;
			}

			public void setGoodsName(String goodsName) {
				this.goodsName = goodsName;
			}

			public String getGoodsPrice() {
				return goodsPrice;
			}

			public void setGoodsPrice(String goodsPrice) {
				this.goodsPrice = goodsPrice;
			}

			public String getGoodsPicUrl() {
				return goodsPicUrl;
			}

			public void setGoodsPicUrl(String goodsPicUrl) {
				this.goodsPicUrl = goodsPicUrl;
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

			public String getFromUser() {
				return fromUser;
			}

			public void setFromUser(String fromUser) {
				this.fromUser = fromUser;
			}

			/**
			 * 按发送时间排列，最新的在前
			 */
			@Override
			public int compareTo(ShareMessageListEntity another) {
				// A missing send time becomes the empty string, so the comparison never touches
				// null and such entries sort after every entry that has a time; two missing times
				// compare equal.
				String mine = messageSendTime == null ? "" : messageSendTime;
				String other = another.messageSendTime == null ? "" : another.messageSendTime;
				// The operands are swapped to reverse natural order: this time "10:05" against
				// another's "10:07" gives a positive result, so the later entry comes first.
				// Strings compare character by character, so this follows time order only while
				// all times share one fixed-width format.
				return other.compareTo(mine);
			}

		}
	}
}
