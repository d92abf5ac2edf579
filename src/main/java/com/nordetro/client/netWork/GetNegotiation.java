/*
 * Checks the substitute-payment state of a payment order in two steps. request sends userId, paySn
 * and platform in the single-command envelope and returns the status, msg and raw reply in a
 * CuncResponse. The caller then passes RespBody to getNegotiationBean to read the typed body.
 * Status 1 clears the stored user id and sends the login notification.
 */
package com.nordetro.client.netWork;

import com.google.gson.Gson;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.NegotiationBean;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询支付单的代付状态
 */
public class GetNegotiation extends NetWok {
	String url = "http://app.shop.example:9080/cct-shop-web/subPayController/getSubstituteState.do";

	/**
	 * @param userId 用户id
	 * @param paySn 支付单号
	 * @param platform 平台，2为安卓
	 */
	public CuncResponse request(String userId, String paySn, String platform) throws IOException {
		CuncResponse response = new CuncResponse();
		Response resp = OkHttpClientManager.postSafe(url, encoding(userId, paySn, platform));
		String resp2 = resp.body().string();
		response.RespBody = resp2;
		try {
			JSONArray tespJo = new JSONArray(resp2);
			// Each element overwrites the status and msg; an element without status ends the loop
			// through the outer catch.
			for (int i = 0; i < tespJo.length(); i++) {
				JSONObject responseJson = tespJo.optJSONObject(i);
				response.RespCode = responseJson.getInt("status");
				response.errorMsg = responseJson.optString("msg");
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

	private String encoding(String userId, String paySn, String platform) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "getSubstituteState");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			JSONObject bodyJsonObject = new JSONObject();
			bodyJsonObject.put("userId", userId);
			bodyJsonObject.put("paySn", paySn);
			// platform is sent as a string exactly as passed.
			bodyJsonObject.put("platform", platform);
			jsonObject.put("body", bodyJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray commandsArray = new JSONArray();
		commandsArray.put(jsonObject);
		return commandsArray.toString();
	}

	/**
	 * 解析回包的body，失败时为null
	 */
	public NegotiationBean getNegotiationBean(String respBody) {
		// Only the first reply element's body object is mapped; a missing body, a reply that isn't
		// an array or a Gson error all return null, so callers must check for null.
		try {
			JSONObject responseJson = new JSONArray(respBody).getJSONObject(0);
			return new Gson().fromJson(responseJson.getJSONObject("body").toString(), NegotiationBean.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
