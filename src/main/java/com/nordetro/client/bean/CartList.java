/*
 * Holds a cart response as three nested bean levels with plain getters and setters. The outer
 * level is an envelope of command, sequence id, check digit, String status and a success flag. Its
 * body has one list entry per store, and each store entry holds the goods in it. Every goods entry
 * repeats the store's name, label and id, and adds cart, buyer, price, quantity and image fields.
 * The classes hold no logic, so every value is whatever the populating code set.
 */
package com.nordetro.client.bean;

import java.util.List;

public class CartList {
	


	private BodyEntity body;
	private String checkDigit;
	private String command;
	private String sequenceID;
	/**
	 * Kept as a String here, while Favorite stores its status as an int.
	 */
	private String status;
	/**
	 * Stays false until setSuccessful is called.
	 */
	private boolean successful;

	public void setBody(BodyEntity body) {
		this.body = body;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCheckDigit(String checkDigit) {
		this.checkDigit = checkDigit;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setSequenceID(String sequenceID) {
		this.sequenceID = sequenceID;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public BodyEntity getBody() {
		return body;
	}

	public String getStatus() {
		return status;
	}

	public String getCheckDigit() {
		return checkDigit;
	}

	public String getCommand() {
		return command;
	}

	public String getSequenceID() {
		return sequenceID;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public static class BodyEntity {
		/**
		 * Stays null until setCartList is called, so code that iterates it needs a null check.
		 */
		private List<CartListEntity> cartList;

		public void setCartList(List<CartListEntity> cartList) {
			this.cartList = cartList;
		}

		public List<CartListEntity> getCartList() {
			return cartList;
		}

		public static class CartListEntity {
			/**
			 * One store's items; null until set, like the other lists here.
			 */
			private List<GoodsListEntity> goodsList;
			private String storeName;
			private String storeLabel;
			private int storeId;

			public void setGoodsList(List<GoodsListEntity> goodsList) {
				this.goodsList = goodsList;
			}

			public void setStoreName(String storeName) {
				this.storeName = storeName;
			}

			public void setStoreLabel(String storeLabel) {
				this.storeLabel = storeLabel;
			}

			public void setStoreId(int storeId) {
				this.storeId = storeId;
			}

			public List<GoodsListEntity> getGoodsList() {
				return goodsList;
			}

			public String getStoreName() {
				return storeName;
			}

			public String getStoreLabel() {
				return storeLabel;
			}

			public int getStoreId() {
				return storeId;
			}

			public static class GoodsListEntity {
				private int goodsId;
				private String storeName;
				private String blId;
				/**
				 * A double, unlike the String prices in Favorite, GoodsDetail and GoodsHistory, so
				 * it can be summed without parsing.
				 */
				private double goodsPrice;
				/**
				 * An int id for this cart line, held in a separate field from goodsId.
				 */
				private int cartId;
				private String storeLabel;
				private String goodsImage;
				/**
				 * Item count for this line; an int that defaults to 0.
				 */
				private int goodsNum;
				private int storeId;
				private int buyerId;
				private String goodsName;

				public void setGoodsId(int goodsId) {
					this.goodsId = goodsId;
				}

				public void setStoreName(String storeName) {
					this.storeName = storeName;
				}

				public void setBlId(String blId) {
					this.blId = blId;
				}

				public void setGoodsPrice(double goodsPrice) {
					this.goodsPrice = goodsPrice;
				}

				public void setCartId(int cartId) {
					this.cartId = cartId;
				}

				public void setStoreLabel(String storeLabel) {
					this.storeLabel = storeLabel;
				}

				public void setGoodsImage(String goodsImage) {
					this.goodsImage = goodsImage;
				}

				public void setGoodsNum(int goodsNum) {
					this.goodsNum = goodsNum;
				}

				public void setStoreId(int storeId) {
					this.storeId = storeId;
				}

				public void setBuyerId(int buyerId) {
					this.buyerId = buyerId;
				}

				public void setGoodsName(String goodsName) {
					this.goodsName = goodsName;
				}

				public int getGoodsId() {
					return goodsId;
				}

				public String getStoreName() {
					return storeName;
				}

				public String getBlId() {
					return blId;
				}

				public double getGoodsPrice() {
					return goodsPrice;
				}

				public int getCartId() {
					return cartId;
				}

				public String getStoreLabel() {
					return storeLabel;
				}

				public String getGoodsImage() {
					return goodsImage;
				}

				public int getGoodsNum() {
					return goodsNum;
				}

				public int getStoreId() {
					return storeId;
				}

				public int getBuyerId() {
					return buyerId;
				}

				public String getGoodsName() {
					return goodsName;
				}
			}
		}
	}
}
