/*
 * Public-field record; the price and spec are strings, while the id, quantity and both if fields
 * are ints that default to 0.
 */
package com.nordetro.client.bean;

import java.io.Serializable;

/**
 * 订单中的一条商品（Order.goodsList），随订单一起作为Serializable传递
 */
public class Logistics implements Serializable {

	public int goodsId;
	public String goodsName;
	public String goodsPicUrl;
	public String goodsPrice;
	public int goodsNumber;
	/** 规格 */
	public String standard;
	public String goodsType;
	/** 1 可投诉，2 投诉处理中 */
	public int ifComplain;
	public int ifGoodsRefundCancel;

	public Logistics() {
	}
}
