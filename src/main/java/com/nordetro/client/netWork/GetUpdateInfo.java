/*
 * Asks the server about an update for the given version name and binds the first reply element to
 * UpdateInfo. Nothing is caught here, so a reply that is not a JSON array surfaces to the caller
 * as JSONException.
 */
package com.nordetro.client.netWork;

import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.bean.UpdateInfo;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 检查版本升级
 */
public class GetUpdateInfo {

	public UpdateInfo request(String versionName) throws IOException, JSONException {
		Response resp = OkHttpClientManager.postSafe(
				"http://app.shop.example:9080/shop-web/appController/getUpdateInfo.do", encoding(versionName));
		String resp2 = resp.body().string();
		JSONArray tespJo = new JSONArray(resp2);
		// An empty array makes get(0) throw JSONException.
		return JSONObject.parseObject(tespJo.get(0).toString(), UpdateInfo.class);
	}

	private String encoding(String versionName) {
		org.json.JSONObject jsonObject = new org.json.JSONObject();

		try {
			jsonObject.put("command", "getUpdateInfo");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			org.json.JSONObject bodyJsonObject = new org.json.JSONObject();
			bodyJsonObject.put("version", versionName);
			// devType is always sent as the string "2".
			bodyJsonObject.put("devType", "2");
			jsonObject.put("body", bodyJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray commandsArray = new JSONArray();
		commandsArray.put(jsonObject);

		return commandsArray.toString();
	}
}
