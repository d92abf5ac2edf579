/*
 * Data holder for a featured goods list: a status and message as strings, plus a body whose goods
 * list gives id, name, price and picture link per item. Every field is private behind a getter and
 * setter pair.
 */
package com.nordetro.client.bean;

import java.util.List;

/**
 * 精选商品列表
 */
public class SelectionList {
	private BodyEntity body;
	private String status;
	private String msg;

	public BodyEntity getBody() {
		return body;
	}

	public void setBody(BodyEntity body) {
		this.body = body;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Body only wraps the goods list; getGoodsList returns the stored list itself, so it is null
	 * until setGoodsList runs.
	 */
	public static class BodyEntity {
		private List<GoodsListEntity> goodsList;

		public List<GoodsListEntity> getGoodsList() {
			return goodsList;
		}

		public void setGoodsList(List<GoodsListEntity> goodsList) {
			this.goodsList = goodsList;
		}

		public static class GoodsListEntity {
			/**
			 * goodsId is numeric while price and picture link stay text, so prices must be parsed
			 * before any arithmetic.
			 */
			private int goodsId;
			private String goodsName;
			private String goodsPrice;
			private String goodsPicUrl;

			public int getGoodsId() {
				return goodsId;
			}

			public void setGoodsId(int goodsId) {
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
		}
	}
}
