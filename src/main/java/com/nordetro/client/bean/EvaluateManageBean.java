/*
 * Buyer review record with every field a String; appraiseValue holds the rating as text, so
 * compare it with equals.
 */
package com.nordetro.client.bean;

/**
 * 买家对自己商品的评价
 */
public class EvaluateManageBean {
    public String evaluatId;
    public String goodsId;
    public String goodsName;
    public String goodsPicUrl;
    public String buyerName;
    //3好评 2中评 1差评
    public String appraiseValue;
    public String content;
    public String createTime;
    //卖家解释
    public String explanation;

    public EvaluateManageBean() {
    }
}
