/*
 * Holds a goods-list response: envelope fields plus a body that carries an int status and a list
 * of goods. Unlike the other response beans here, status sits inside the body rather than in the
 * envelope. Each goods entry holds only Strings.
 */
package com.nordetro.client.bean;

import java.util.List;

public class GoodsHistory {

	private String command;
	private String sequenceID;
	private String checkDigit;
	private BodyEntity body;

	public void setCommand(String command) {
		this.command = command;
	}

	public void setSequenceID(String sequenceID) {
		this.sequenceID = sequenceID;
	}

	public void setCheckDigit(String checkDigit) {
		this.checkDigit = checkDigit;
	}

	public void setBody(BodyEntity body) {
		this.body = body;
	}

	public String getCommand() {
		return command;
	}

	public String getSequenceID() {
		return sequenceID;
	}

	public String getCheckDigit() {
		return checkDigit;
	}

	public BodyEntity getBody() {
		return body;
	}

	public static class BodyEntity {
		/**
		 * Read through getBody().getStatus(), which needs a non-null body.
		 */
		private int status;
		private List<GoodsListEntity> goodsList;

		public void setStatus(int status) {
			this.status = status;
		}

		public void setGoodsList(List<GoodsListEntity> goodsList) {
			this.goodsList = goodsList;
		}

		public int getStatus() {
			return status;
		}

		public List<GoodsListEntity> getGoodsList() {
			return goodsList;
		}

		public static class GoodsListEntity {
			/**
			 * Price and id are Strings here, so any numeric use needs parsing first.
			 */
			private String goodsPrice;
			private String goodsName;
			private String goodsPicUrl;
			private String goodsId;

			public void setGoodsPicUrl(String goodsPicUrl) {
				this.goodsPicUrl = goodsPicUrl;
			}

			public void setGoodsPrice(String goodsPrice) {
				this.goodsPrice = goodsPrice;
			}

			public void setGoodsId(String goodsId) {
				this.goodsId = goodsId;
			}

			public void setGoodsName(String goodsName) {
				this.goodsName = goodsName;
			}

			public String getGoodsPicUrl() {
				return goodsPicUrl;
			}

			public String getGoodsPrice() {
				return goodsPrice;
			}

			public String getGoodsId() {
				return goodsId;
			}

			public String getGoodsName() {
				return goodsName;
			}
		}
	}
}
