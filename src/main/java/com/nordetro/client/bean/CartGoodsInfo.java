/*
 * Checkout request nested two levels deep: a list of per-store orders, each holding a store id, a
 * shipping type and its list of goods id and count pairs. Every level implements Serializable,
 * because nested objects must be serializable for the outer one to be serialized. All fields go
 * through plain getters and setters, and the lists stay null until set.
 */
package com.nordetro.client.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 结算请求：按店铺分的订单，每个订单含商品ID和数量，由购物车或立即购买传给确认订单页
 */
public class CartGoodsInfo implements Serializable {
	/**
	 * Null until setOrderListes is called; the setter keeps the list it is given, not a copy.
	 */
	private ArrayList<OrderListe> orderListes;

	public void setOrderListes(ArrayList<OrderListe> orderListes) {
		this.orderListes = orderListes;
	}

	public ArrayList<OrderListe> getOrderListes() {
		return orderListes;
	}

	/**
	 * 一个店铺的订单：店铺ID、配送方式和商品
	 */
	public static class OrderListe implements Serializable {
		private int storeId;
		private String shippingType;
		private ArrayList<GoodsListe> goodsListes;

		public void setStoreId(int storeId) {
			this.storeId = storeId;
		}

		public int getStoreId() {
			return storeId;
		}

		public void setShippingType(String shippingType) {
			this.shippingType = shippingType;
		}

		public String getShippingType() {
			return shippingType;
		}

		public void setGoodsListes(ArrayList<GoodsListe> goodsListes) {
			this.goodsListes = goodsListes;
		}

		public ArrayList<GoodsListe> getGoodsListes() {
			return goodsListes;
		}

		/**
		 * 一个商品：商品ID和购买数量
		 */
		public static class GoodsListe implements Serializable {
			private int goodsId;
			private int goodsCount;

			public void setGoodsId(int goodsId) {
				this.goodsId = goodsId;
			}

			public int getGoodsId() {
				return goodsId;
			}

			public void setGoodsCount(int goodsCount) {
				this.goodsCount = goodsCount;
			}

			public int getGoodsCount() {
				return goodsCount;
			}
		}
	}
}
