/*
 * Goods-management count response extending BaseBean; each count is a String, so parse it before
 * doing arithmetic.
 */
package com.nordetro.client.bean;

/**
 * 商品管理首页的各项数量
 */
public class GoodsCountInfo extends BaseBean {

    public Body body;

    public static class Body {
        //仓库中（待审核）的商品数
        public String auditCount;
        //未回复的站内信数
        public String noReplyCount;
        //出售中的商品数
        public String onSaleCount;
        //违规商品数
        public String illegalCount;
    }
}
