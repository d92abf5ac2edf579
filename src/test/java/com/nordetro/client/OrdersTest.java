package com.nordetro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.bean.SubmitOrderBean;
import com.nordetro.client.netWork.SubmitOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	@Rule
	public Backend backend = new Backend();

	private static SubmitOrderBean.OrderList store(int storeId, int goodsId, int num) {
		SubmitOrderBean.OrderList order = new SubmitOrderBean.OrderList();
		order.setStoreId(storeId);
		SubmitOrderBean.OrderList.GoodsList goods = new SubmitOrderBean.OrderList.GoodsList();
		goods.setGoodsId(goodsId);
		goods.setGoodsNum(num);
		ArrayList<SubmitOrderBean.OrderList.GoodsList> goodsLists = new ArrayList<SubmitOrderBean.OrderList.GoodsList>();
		goodsLists.add(goods);
		order.setGoodsLists(goodsLists);
		return order;
	}

	private static SubmitOrderBean order(int addressId) {
		SubmitOrderBean sub = new SubmitOrderBean();
		sub.setUserId(1);
		sub.setAddressId(addressId);
		ArrayList<SubmitOrderBean.OrderList> orders = new ArrayList<SubmitOrderBean.OrderList>();
		orders.add(store(1, 1014, 2));
		orders.add(store(2, 103, 1));
		sub.setOrderLists(orders);
		return sub;
	}

	@Test
	public void submitMakesOneUnpaidOrderPerStoreUnderOnePaySn() throws Exception {
		JSONArray orders = backend.server.store().list("orders");
		int before = orders.size();
		assertEquals(0, new SubmitOrder().request(order(1)).RespCode);
		assertEquals(before + 2, orders.size());
		JSONObject shirt = orders.getJSONObject(before);
		JSONObject nuts = orders.getJSONObject(before + 1);
		assertEquals(shirt.getString("paySn"), nuts.getString("paySn"));
		assertEquals(10, shirt.getIntValue("orderState"));
		assertEquals("126.00", shirt.getString("totalPrice"));
		assertEquals("张三", nuts.getString("addressName"));
		assertEquals(38, backend.server.store().goods(101).getJSONArray("skus").getJSONObject(3).getIntValue("stock"));
	}

	@Test
	public void submitWithoutTheMembersAddressMakesNoOrder() throws Exception {
		JSONArray orders = backend.server.store().list("orders");
		int before = orders.size();
		assertNotEquals(0, new SubmitOrder().request(order(-1)).RespCode);
		assertEquals(before, orders.size());
	}
}
