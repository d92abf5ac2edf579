/*
 * Fetches one sub-payment detail for a payer and maps it with Gson onto SubPayOrderDetail. request
 * posts the one-command array built by encoding and parses the reply array. Network errors from
 * postSafe propagate to the caller; parse errors do not.
 */
package com.nordetro.client.netWork;

import com.nordetro.client.bean.SubPayOrderDetail;
import com.google.gson.Gson;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayerGetDetail {
	public SubPayOrderDetail request( int userId,
			int subPayId) throws Exception {
		String url = "http://app.shop.example:9080/cct-shop-web/subPayController/payerGetDetail.do";
		SubPayOrderDetail response = null;
		Response r = OkHttpClientManager.postSafe(url,
				encoding(userId, subPayId));
		String resp = r.body().string();
		try {
			JSONArray tespJo = new JSONArray(resp);
			// Each element overwrites the last, so only the final element is returned; an empty
			// array returns null.
			for (int i = 0; i < tespJo.length(); i++) {
				response =new Gson().fromJson(tespJo.get(i).toString(), SubPayOrderDetail.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or mapping failure yields null, so callers must treat null as "no detail".
			response =null;
		}
		return response;
	}
	public String encoding( int userId, int subPayId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "payerGetSubPayList");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			JSONObject bodyJsonObject = new JSONObject();
			// Ids go in as JSON numbers here, not as strings.
			bodyJsonObject.put("userId", userId);
			bodyJsonObject.put("subPayId", subPayId);
			jsonObject.put("body", bodyJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray commandsArray = new JSONArray();
		commandsArray.put(jsonObject);
		return commandsArray.toString();
	}
}
