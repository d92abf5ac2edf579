/*
 * Serializable, with public fields that are filled directly; isDefault holds 1 or 0 rather than a
 * boolean.
 */
package com.nordetro.client.bean;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address implements Serializable {

	public int addressId;

	/** 1 默认地址 0 非默认 */
	public int isDefault;

	/** 收货人 */
	public String shippingName;

	public String phoneNumber;

	/** 省市区 */
	public String address;

	/** 街道地址 */
	public String streetInfo;

}
