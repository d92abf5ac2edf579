/*
 * Fetches a buyer's order list in two stages. First, request posts a userId with orderType 0 and
 * returns the raw reply, status and message in a CuncResponse. Then the caller passes RespBody to
 * doGetOrderLIst, which calls getBody to extract the body text and uses fastjson to turn its
 * orderList into Order objects. org.json parses the envelope, while fastjson parses the order
 * items.
 */
package com.nordetro.client.netWork;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.Order;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WholeBuyerGetOrderList extends NetWok {
	String url = "http://app.shop.example:9080/cct-pifa-web/buyerOrderController/getOrderList.do";
	/**
	 * Read by encoding for the command key, and held per instance, so changing it changes every
	 * later request from that instance.
	 */
	String command = "doGetlogisticsList";

	/**
	 * RespBody always holds the raw text, even when parsing fails, so it can be handed to
	 * doGetOrderLIst. Each reply element overwrites RespCode and errorMsg. A status of 1 also
	 * resets the stored user id to 0 and calls Utils.sendLoginNotify. If status or msg is missing,
	 * the error is printed and the rest of that element is skipped.
	 */
	public CuncResponse request(int userId) throws IOException {

		CuncResponse response = new CuncResponse();
		Response resp = OkHttpClientManager.postSafe(url, encoding(userId));
		String resp2 = resp.body().string();
		response.RespBody = resp2;
		try {
			JSONArray tespJo = new JSONArray(resp2);
			for (int i = 0; i < tespJo.length(); i++) {
				JSONObject responseJson = tespJo.optJSONObject(i);
				try {
					int respCode = responseJson.getInt("status");
					response.RespCode = respCode;
					response.errorMsg = responseJson.getString("msg");
					if (respCode == 1) {
						NordeTroApplication.getInstance().setUserId(0);
						Utils.sendLoginNotify();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	private String encoding(int userId) {
		JSONObject jsonObject = new JSONObject();
		JSONObject bodyJsonObject;
		try {
			jsonObject.put("command", command);
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");

			bodyJsonObject = new JSONObject();
			bodyJsonObject.put("userId", userId);
			// orderType is fixed to 0 for every request.
			bodyJsonObject.put("orderType", 0);

			jsonObject.put("body", bodyJsonObject);

		} catch (JSONException e) {
			Log.d("appdev", "encoding" + e.toString());
			e.printStackTrace();
		}
		JSONArray input = new JSONArray();
		input.put(jsonObject);
		return input.toString();
	}


	/**
	 * 获取body
	 */
	public String getBody(String body){
		// Walks the reply array and keeps each element's body value as text, so the last one read
		// wins. An unparsable reply, or an element without body, stops the walk. The method then
		// returns whatever was read before, or an empty string.
		String bodyStr = "";
		try {
			JSONArray bodyArry = new JSONArray(body);
			for (int i = 0; i < bodyArry.length(); i++) {
				JSONObject obj = bodyArry.optJSONObject(i);
				bodyStr = obj.getString("body");
			}

		} catch (JSONException e) {
			Log.e("appdev", "---->" + e.toString());
			e.printStackTrace();
		}

		return bodyStr;
	}

	/**
	 * Parses the extracted body with fastjson and converts each orderList entry with
	 * JSON.toJavaObject. A null parse result or an absent orderList gives an empty list. A
	 * fastjson parse error returns the orders converted up to that point.
	 */
	public List<Order> doGetOrderLIst(String body) {
		List<Order> orderList = new ArrayList<>();

		try {
			com.alibaba.fastjson.JSONObject bodyObject = com.alibaba.fastjson.JSONObject.parseObject(getBody(body));
			com.alibaba.fastjson.JSONArray itemsArray = bodyObject == null ? null : bodyObject.getJSONArray("orderList");
			for (int i = 0; itemsArray != null && i < itemsArray.size(); i++) {
				com.alibaba.fastjson.JSONObject jsonObject = itemsArray.getJSONObject(i);
				Order order = JSON.toJavaObject(jsonObject, Order.class);
				orderList.add(order);
			}
		} catch (com.alibaba.fastjson.JSONException e) {
			Log.e("appdev", "---->" + e.toString());
			e.printStackTrace();
		}

		return orderList;
	}
}
