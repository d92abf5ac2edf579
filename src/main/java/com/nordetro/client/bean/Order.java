/*
 * Serializable purchase-order record whose int if-fields carry order status codes and whose money
 * amounts are Strings.
 */
package com.nordetro.client.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 采购订单实体
 *
 */
public class Order implements Serializable {

	public int orderId;
	
	public int ifBuyerCancel;
	//是否正在进行退款(0未申请)
	public int ifRefundCance;
    //是否支付(0未支付,1已支付)
	public int ifPayment;
	//是否已收货
	public int ifReceive;
	//是否可以退款
	public int ifRefundCancel;
	//是否可以评价
	public int ifEvaluation;
	//是否可以发货
	public int ifDeliver;
	
	//支付单号
	public String paySn;
	
	//金额支付
	public int useBalance;
	
	//支付总金额
	public String totalPrice;
	
	//配送金额
	public String shippingFee;
	
	public int orderState;

	public String storeId;

	public String storeName;
	
	public String storePicUrl;

	/**
	 * Starts as an empty list, so reading goodsList on a fresh Order gives size 0 rather than null
	 * unless the field is reassigned.
	 */
	public List<Logistics> goodsList = new ArrayList<Logistics>();

}
