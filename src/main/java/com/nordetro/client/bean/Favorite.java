/*
 * Holds a favourites response: the envelope fields, an int status, and a body with two independent
 * lists, one of saved goods and one of saved stores. Every field in both entry types is a String,
 * including ids, prices and the new-goods count, so numeric use needs parsing. The classes contain
 * nothing beyond getters and setters.
 */
package com.nordetro.client.bean;

import java.util.List;

/**
 * @类描述：收藏夹 （商品收藏、店铺收藏）
 */
public class Favorite {
	private BodyEntity body;
	private String checkDigit;
	private String command;
	private String sequenceID;
	/**
	 * An int here, whereas CartList and CateGoryTwo keep status as a String.
	 */
	private int status;

	public void setBody(BodyEntity body) {
		this.body = body;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setSequenceID(String sequenceID) {
		this.sequenceID = sequenceID;
	}

	public void setCheckDigit(String checkDigit) {
		this.checkDigit = checkDigit;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public BodyEntity getBody() {
		return body;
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

	public int getStatus() {
		return status;
	}

	public static class BodyEntity {
		/**
		 * The two lists are set separately, and either one may be null if its setter was not
		 * called.
		 */
		private List<EnshrineGoodsListEntity> enshrineGoodsList;
		private List<EnshrineStoreListEntity> enshrineStoreList;

		public void setEnshrineGoodsList(
				List<EnshrineGoodsListEntity> enshrineGoodsList) {
			this.enshrineGoodsList = enshrineGoodsList;
		}

		public void setEnshrineStoreList(
				List<EnshrineStoreListEntity> enshrineStoreList) {
			this.enshrineStoreList = enshrineStoreList;
		}

		public List<EnshrineGoodsListEntity> getEnshrineGoodsList() {
			return enshrineGoodsList;
		}

		public List<EnshrineStoreListEntity> getEnshrineStoreList() {
			return enshrineStoreList;
		}

		public static class EnshrineStoreListEntity {
			private String storeLogoUrl;
			/**
			 * A String, while CartList's store entries use an int storeId.
			 */
			private String storeId;
			/**
			 * A count held as text, for example "3"; Integer.parseInt is needed before any
			 * arithmetic.
			 */
			private String storeNewGoodsNum;
			private String storeName;

			public void setStoreId(String storeId) {
				this.storeId = storeId;
			}

			public void setStoreName(String storeName) {
				this.storeName = storeName;
			}

			public void setStoreLogoUrl(String storeLogoUrl) {
				this.storeLogoUrl = storeLogoUrl;
			}

			public void setStoreNewGoodsNum(String storeNewGoodsNum) {
				this.storeNewGoodsNum = storeNewGoodsNum;
			}

			public String getStoreId() {
				return storeId;
			}

			public String getStoreName() {
				return storeName;
			}

			public String getStoreLogoUrl() {
				return storeLogoUrl;
			}

			public String getStoreNewGoodsNum() {
				return storeNewGoodsNum ;
			
			}
		}

		public static class EnshrineGoodsListEntity {
			/**
			 * Text such as "19.90"; it must be parsed before it can be used in calculations.
			 */
			private String goodsPrice;
			private String goodsName;
			private String goodsId;
			private String goodsPicUrl;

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
