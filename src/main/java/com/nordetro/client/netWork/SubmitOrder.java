/*
 * Serializes an order submission into a one-element JSON array, posts it through
 * OkHttpClientManager.postSafe and reports the reply's status code. The order carries the user,
 * the delivery address and, for each store, a message and the goods with their quantities. request
 * calls encoding first, keeps the raw reply text in RespBody, then scans the reply array for a
 * status.
 */
package com.nordetro.client.netWork;

import com.nordetro.client.bean.SubmitOrderBean;
import com.nordetro.client.utils.LogUtils;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrder {
	String url = "http://app.shop.example:9080/cct-shop-web/orderController/submitOrder.do";

	/**
	 * Returns a CuncResponse whose RespBody is the full reply text. RespCode holds the status of
	 * the last reply element that has an integer status. If the reply is not a JSON array, or no
	 * element has a status, RespCode keeps the default CuncResponse gives it. IOException from the
	 * post or from reading the body reaches the caller.
	 */
	public CuncResponse request(SubmitOrderBean sub) throws IOException {

		CuncResponse response = new CuncResponse();
		Response resp = OkHttpClientManager.postSafe(url, encoding(sub));
		String resp2 = resp.body().string();
		response.RespBody = resp2;
		try {
			JSONArray tespJo = new JSONArray(resp2);
			// Each element overwrites RespCode, so a reply of [{"status":0},{"status":2}] yields
			// 2.
			for (int i = 0; i < tespJo.length(); i++) {
				JSONObject object = tespJo.optJSONObject(i);
				try {
					int respCode = object.getInt("status");
					response.RespCode = respCode;
				} catch (JSONException e) {
				}
			}
		} catch (JSONException e) {
		}
		return response;
	}

	/**
	 * Builds a top-level object with command, an empty sequenceID, an empty checkDigit, and a body
	 * holding userId, addressId and orderList, then returns that object wrapped in a one-element
	 * array as text.
	 */
	private String encoding(SubmitOrderBean sub) {
		JSONObject jsonObject = new JSONObject();
		JSONArray input;
		JSONObject bodyJsonObject;
		try {
			jsonObject.put("command", "submitOrder");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			bodyJsonObject = new JSONObject();
			JSONObject orderobject;
			JSONArray orderArray = new JSONArray();
			int size = sub.getOrderLists().size();
			for (int i = 0; i < size; i++) {
				orderobject = new JSONObject();
				SubmitOrderBean.OrderList orderbean = sub.getOrderLists().get(i);
				orderobject.put("storeId", orderbean.getStoreId());
				// A null order message is sent as an empty string so the key stays present, since
				// org.json drops a key whose value is null.
				orderobject.put("orderMessage",
						orderbean.getOrderMessage() == null ? "" : orderbean
								.getOrderMessage());

				int len = orderbean.getGoodsLists().size();
				JSONObject goodsobject;

				JSONArray goodsArray = new JSONArray();
				// Goods are written in list order, each as {goodsId, goodsNum}, and an order with
				// no goods still gets an empty goodsList array.
				for (int y = 0; y < len; y++) {
					goodsobject = new JSONObject();
					goodsobject.put("goodsId",
							orderbean.getGoodsLists().get(y).getGoodsId());
					goodsobject.put("goodsNum",
							orderbean.getGoodsLists().get(y).getGoodsNum());
					goodsArray.put(goodsobject);
				}

				orderobject.put("goodsList", goodsArray);
				orderArray.put(orderobject);

			}
			bodyJsonObject.put("userId", sub.getUserId());
			bodyJsonObject.put("addressId", sub.getAddressId());
			bodyJsonObject.put("orderList", orderArray);
			jsonObject.put("body", bodyJsonObject);

		} catch (JSONException e) {
		}

		// If a put threw, the envelope is still sent with only the keys set before the failure.
		input = new JSONArray();
		input.put(jsonObject);
		LogUtils.info(SubmitOrder.class, input.toString());
		return input.toString();
	}
}
