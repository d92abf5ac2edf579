/*
 * Plain public-field pair; both ints default to 0 until they are set.
 */
package com.nordetro.client.bean;

/**
 * 加入进货单的一条商品：商品id与数量
 */
public class AddGoods {
	public int goodsId;
	public int goodsNum;
}
