/*
 * Asks the server for the result of a payment and returns a CuncResponse. request posts the array
 * from encoding and copies each reply element's "status" into RespCode and the body's "resultCode"
 * into RespBody. A status of 1 also sets the application's user id to 0 and calls
 * Utils.sendLoginNotify.
 */
package com.nordetro.client.netWork;

import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryPayResult {
	public CuncResponse request( int userId, String innerPayId,
			String payType,String weixinPayId) throws IOException {
		String url = "http://app.shop.example:9080/cct-shop-web/payController/queryPayResult.do";
		// Returned as is when parsing fails, so callers must check RespCode and RespBody rather
		// than expect an exception.
		CuncResponse response = new CuncResponse();
		Response r = OkHttpClientManager.postSafe(url,
				encoding( userId,  innerPayId, payType,  weixinPayId));
		String resp = r.body().string();
		try {
			JSONArray tespJo = new JSONArray(resp);
			for (int i = 0; i < tespJo.length(); i++) {
				JSONObject responseJson = tespJo.optJSONObject(i);
				int respCode = responseJson.getInt("status");
				if (respCode == 1) {
					NordeTroApplication.getInstance().setUserId(0);
					Utils.sendLoginNotify();
				}
				// Set before resultCode is read, so a body without it leaves RespCode updated and
				// RespBody unchanged.
				response.RespCode = respCode;
				response.RespBody = new JSONObject(responseJson.getString("body")).getString("resultCode");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
	/**
	 * All four caller values go into body, with userId as a string, e.g. 9 becomes "9". A null
	 * string value passed to put removes that key rather than sending null.
	 */
	private String encoding(int userId, String innerPayId, String payType,
			String weixinPayId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "queryPayResult");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			JSONObject bodyJsonObject = new JSONObject();
			bodyJsonObject.put("userId", "" + userId);
			bodyJsonObject.put("innerPayId", innerPayId);
			bodyJsonObject.put("payType", payType);
			bodyJsonObject.put("weixinPayId", weixinPayId);
			// paySystem is always the fixed string "1".
			bodyJsonObject.put("paySystem", "1");
			jsonObject.put("body", bodyJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray commandsArray = new JSONArray();
		commandsArray.put(jsonObject);
		return commandsArray.toString();
	}

}
