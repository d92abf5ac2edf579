/*
 * Holds a wholesale goods detail plus screen state: goods data, price tiers, images,
 * recommendations, and the buyer's chosen quantity and specs. goodsSpecList lists each spec with
 * its values, and specGoodsList holds one entry per spec combination with its own tiers, stock and
 * volume. Every list and the map start empty, so none is null unless replaced.
 */
package com.nordetro.client.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批发商品详情回包的body
 */
public class WholesaleGoodsBody {
	// 商品id，有规格时为0，选定规格后为对应商品的id
	public int goodsId;
	public String storeId;
	public String storeName;
	public String goodsName;
	public String goodsImage;
	// 库存
	public String goodsStorage;
	// 当前阶梯的批发价
	public String goodsPrice;
	// 销量
	public String salesVolume;
	// 促销
	public List<String> salesPromotionList = new ArrayList<String>();
	// 阶梯批发价，buyCount升序
	public List<Pifa> goodsWholesale = new ArrayList<Pifa>();
	// 商品图片
	public List<String> goodsImageList = new ArrayList<String>();
	// 图文详情
	public String goodsBody;
	// 同店推荐
	public List<Recommend> recommendList = new ArrayList<Recommend>();
	// 购买数量
	public int selectCount = 1;
	// 已选规格：规格id -> 规格值
	public Map<String, GoodsSubSp> currentSelecte = new HashMap<String, GoodsSubSp>();
	/**
	 * Each Guige pairs one spec's id and name with its selectable values, identified by
	 * subSpecKey.
	 */
	public List<Guige> goodsSpecList = new ArrayList<Guige>();
	/**
	 * One Duiying per spec combination, carrying its own goodsId, price tiers, stock, sales volume
	 * and promotions.
	 */
	public List<Duiying> specGoodsList = new ArrayList<Duiying>();

	/**
	 * 规格
	 */
	public static class Guige {
		public GoodsSpec goodsSpec;
		public List<GoodsSubSpec> goodsSubSpecList = new ArrayList<GoodsSubSpec>();
	}

	public static class GoodsSpec {
		public String goodsSpecId;
		public String goodsSpecName;
	}

	public static class GoodsSubSpec {
		public String subSpecKey;
		public String subSpecName;
	}

	/**
	 * 规格组合对应的商品
	 */
	public static class Duiying {
		public int goodsId;
		// 规格值key，如 "k1|k2|"
		public String specKey;
		public List<Pifa> goodsWholesale = new ArrayList<Pifa>();
		public String storage;
		public String volume;
		public List<String> promotionList = new ArrayList<String>();
	}

	/**
	 * 批发阶梯：买满buyCount件按buyPrice
	 */
	public static class Pifa {
		/**
		 * buyCount is the threshold as an int while buyPrice stays text; with tiers at 10 and 50,
		 * a count of 30 falls in the 10 tier.
		 */
		public int buyCount;
		public String buyPrice;
	}

	/**
	 * 推荐商品
	 */
	public static class Recommend {
		public int goodsId;
		public String goodsName;
		public String goodsPicUrl;
		public String goodsPrice;
	}
}
