/*
 * Inherits request and parsing from WholeBuyerGetOrderList and only sets the url and command
 * fields in its constructor.
 */
package com.nordetro.client.netWork;

/**
 * 零售订单列表：同批发买家的订单列表，只是地址和命令不同
 */
public class GetOrderList extends WholeBuyerGetOrderList {

	public GetOrderList() {
		url = "http://app.shop.example:9080/cct-shop-web/orderController/getOrderList.do";
		command = "getOrderList";
	}
}
