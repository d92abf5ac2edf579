/*
 * Distribution goods response in which status and every goods field, id and price included, are
 * strings; body and list are null until set.
 */
package com.nordetro.client.bean;

import java.util.List;

/**
 * 分销商品列表的回包
 */
public class DistributionGoodsBean {
	public String status;

	public Body body;

	public static class Body {
		public List<Goods> goodsList;
	}

	public static class Goods {
		public String goodsId;
		public String goodsName;
		public String goodsImage;
		public String goodsPrice;
	}
}
