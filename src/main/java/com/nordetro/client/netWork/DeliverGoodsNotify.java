/*
 * Asks the seller to ship an order. The caller passes the endpoint, so one class serves both
 * retail and wholesale. encoding sends orderId and userId in the single-command envelope, and
 * request copies status and msg into a CuncResponse, clearing the stored user id on status 1.
 */
package com.nordetro.client.netWork;

import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒卖家发货
 */
public class DeliverGoodsNotify extends NetWok {

	/**
	 * @param userId 用户id
	 * @param orderId 订单id
	 * @param url 零售或批发的提醒地址
	 */
	public CuncResponse request(int userId, int orderId, String url) throws IOException {
		CuncResponse response = new CuncResponse();
		Response resp = OkHttpClientManager.postSafe(url, encoding(userId, orderId));
		String resp2 = resp.body().string();
		response.RespBody = resp2;
		try {
			JSONArray tespJo = new JSONArray(resp2);
			// One try wraps the whole loop, so an element without status ends the loop and
			// elements after it are not read.
			for (int i = 0; i < tespJo.length(); i++) {
				JSONObject responseJson = tespJo.optJSONObject(i);
				response.RespCode = responseJson.getInt("status");
				response.errorMsg = responseJson.optString("msg");
				// Checked per element, so any element with status 1 triggers the reset and
				// notification.
				if (response.RespCode == 1) {
					NordeTroApplication.getInstance().setUserId(0);
					Utils.sendLoginNotify();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	private String encoding(int userId, int orderId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "deliverGoodsNotify");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			JSONObject bodyJsonObject = new JSONObject();
			bodyJsonObject.put("orderId", orderId);
			bodyJsonObject.put("userId", userId);
			jsonObject.put("body", bodyJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray commandsArray = new JSONArray();
		commandsArray.put(jsonObject);
		return commandsArray.toString();
	}
}
