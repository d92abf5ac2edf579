/*
 * Key and display name pair for one chosen specification value.
 */
package com.nordetro.client.bean;

/**
 * 批发商品选中的规格值
 */
public class GoodsSubSp {
	public String subSpecKey;
	public String subSpecName;
}
