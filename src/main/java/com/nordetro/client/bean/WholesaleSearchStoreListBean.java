/*
 * Extends BaseBean with a body holding a store list, empty by default; goodsCount is text and
 * storeType an int code.
 */
package com.nordetro.client.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 批发市场搜索企业的回包
 */
public class WholesaleSearchStoreListBean extends BaseBean {
	public Body body;

	public static class Body {
		public List<StoreInfo> storeList = new ArrayList<StoreInfo>();
	}

	public static class StoreInfo {
		public String storeId;
		public String storeName;
		public String storeLogo;
		public String areaName;
		public String goodsCount;
		// 1 供应商 2 合伙人
		public int storeType;
	}
}
