/*
 * Fetches the list of payments that others asked this user to make. request posts the user id and
 * binds the last reply element with Gson. It returns null on any parse failure or unusable reply,
 * so a non-null result always has status 0 and a non-null subPayList.
 */
package com.nordetro.client.netWork;

import com.nordetro.client.bean.SubPayListBean;
import com.google.gson.Gson;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 别人请我代付的列表；status不为0时返回null
 */
public class GetSubPayList {
	public SubPayListBean request(int userId) throws Exception {
		String url = "http://app.shop.example:9080/cct-shop-web/subPayController/payerGetSubPayList.do";
		SubPayListBean response = null;
		Response r = OkHttpClientManager.postSafe(url, encoding(userId));
		String resp = r.body().string();
		try {
			JSONArray tespJo = new JSONArray(resp);
			for (int i = 0; i < tespJo.length(); i++) {
				// Each element overwrites the previous result, so only the final one counts.
				response = new Gson().fromJson(tespJo.get(i).toString(), SubPayListBean.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		}
		// For example, a reply with status 0 but no body yields null, the same as a non-zero
		// status.
		if (response != null && (response.status != 0 || response.body == null || response.body.subPayList == null)) {
			response = null;
		}
		return response;
	}

	public String encoding(int userId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "payerGetSubPayList");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			JSONObject bodyJsonObject = new JSONObject();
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
