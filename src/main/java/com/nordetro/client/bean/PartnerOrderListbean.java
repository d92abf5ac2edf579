/*
 * Seller order list response extending BaseBean, nesting orders that each carry their goods. Both
 * lists start as empty ArrayLists rather than null, so a new Body or PartnerOrder can be iterated
 * without a null check.
 */
package com.nordetro.client.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 卖家订单列表
 */
public class PartnerOrderListbean extends BaseBean {

    public Body body;

    public static class Body {
        public List<PartnerOrder> orderList = new ArrayList<PartnerOrder>();
    }

    public static class PartnerOrder {
        public String orderId;
        //订单号
        public String orderSn;
        //0已取消 10待付款 20待发货 30待收货 40已完成
        public int orderState;
        public String buyerName;
        public String totalPrice;
        public String shippingFee;
        public String createTime;
        public List<OrderGoods> goodsList = new ArrayList<OrderGoods>();
    }

    public static class OrderGoods {
        public String goodsId;
        public String goodsName;
        public String goodsPicUrl;
        public String goodsPrice;
        /**
         * The quantity is a String here, unlike the int goodsNumber in Logistics.
         */
        public String goodsNumber;
    }
}
