/*
 * Holds one home index entry: an int image value, a display name and a type code. The HOMETYPE_
 * and HOME_FUN_ constants give the fourteen codes, 0 through 13, that type is meant to take.
 * Instances are built through the constructor and can be changed afterwards through the setters.
 */
package com.nordetro.client.bean;

public class HomeIndexItem {
	/**
	 * 进货接口
	 */
	public static final int HOMETYPE_CARE = 0;

	/**
	 * 物流接口
	 */
	public static final int HOMETYPE_LOGISTICS = 1;

	/**
	 * 充值接口
	 */
	public static final int HOMETYPE_RECHARGE = 2;

	/**
	 * 集采接口
	 */
	public static final int HOMETYPE_GROUPBUY = 3;

	/**
	 * 集市接口
	 */
	public static final int HOMETYPE_MARKET = 4;

	/**
	 * 购物接口
	 */
	public static final int HOMETYPE_SHOPPING = 5;

	/**
	 * 微商抖音 入口
	 */
	public static final int HOMETYPE_DOU = 6;

	/**
	 * 微商交易 入口
	 */
	public static final int HOMETYPE_TRANSACTION = 7;

	/**
	 * 分类入口
	 */
	public static final int HOME_FUN_CATEGORY = 8;

	/**
	 * 农事管家
	 */
	public static final int HOME_FUN_AGRICULTURAL = 9;

	/**
	 * 预售专区
	 */
	public static final int HOME_FUN_PRESELL = 10;

	/**
	 * 特供商品
	 */
	public static final int HOME_FUN_STORE = 11;

	/**
	 * 集采,高停留
	 */
	public static final int HOME_FUN_ASBUY = 12;

	/**
	 * 同城零售
	 */
	public static final int HOME_FUN_RETAIL = 13;

	/**
	 * 图片资源
	 */
	private int iamgeUrl;

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 入口类型
	 */
	private int type;

	/**
	 * No range check is made here. A type outside 0 to 13, such as 14, is stored as given and
	 * matches none of the constants, and iamgeUrl likewise accepts any int.
	 */
	public HomeIndexItem(int iamgeUrl, String name, int type) {
		this.iamgeUrl = iamgeUrl;
		this.name = name;
		this.type = type;
	}

	public int getIamgeUrl() {
		return iamgeUrl;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public void setIamgeUrl(int iamgeUrl) {
		this.iamgeUrl = iamgeUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

}
