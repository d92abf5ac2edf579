/*
 * Looks up the web page address of a store. request sends either a store id or a user id,
 * depending on isProvider, and records the status and message. A status of 1 clears the stored
 * user id and sends the login notice. getUrl then reads the address out of the same raw reply.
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
 * 店铺H5页面地址
 */
public class GetStoreUrl extends NetWok {
	String url = "http://app.shop.example:9080/cct-pifa-web/storeController/getStoreUrl.do";

	/**
	 * @param id 店铺id，或（isProvider为false时）用户id
	 * @param isProvider true按店铺id查询，false查询该用户自己的店铺
	 */
	public CuncResponse request(String id, boolean isProvider) throws IOException {
		CuncResponse response = new CuncResponse();
		Response resp = OkHttpClientManager.postSafe(url, encoding(id, isProvider));
		String resp2 = resp.body().string();
		response.RespBody = resp2;
		try {
			JSONArray tespJo = new JSONArray(resp2);
			for (int i = 0; i < tespJo.length(); i++) {
				JSONObject responseJson = tespJo.optJSONObject(i);
				int respCode = responseJson.getInt("status");
				response.RespCode = respCode;
				response.errorMsg = responseJson.getString("msg");
				if (respCode == 1) {
					NordeTroApplication.getInstance().setUserId(0);
					Utils.sendLoginNotify();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	private String encoding(String id, boolean isProvider) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "getStoreUrl");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			JSONObject bodyJsonObject = new JSONObject();
			// The id goes under storeId or userId, never both. For example, ("42", true) sends
			// storeId "42" with isProvider 1, and ("42", false) sends userId "42" with isProvider
			// 0.
			if (isProvider) {
				bodyJsonObject.put("storeId", id);
			} else {
				bodyJsonObject.put("userId", id);
			}
			bodyJsonObject.put("isProvider", isProvider ? 1 : 0);
			jsonObject.put("body", bodyJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray input = new JSONArray();
		input.put(jsonObject);
		return input.toString();
	}

	/** 回包中的店铺页面地址，取不到时为"" */
	public String getUrl(String respBody) {
		String url = "";
		try {
			JSONArray bodyArry = new JSONArray(respBody);
			for (int i = 0; i < bodyArry.length(); i++) {
				// With several elements, the last one's storeUrl wins. A missing storeUrl gives ""
				// through optString.
				url = bodyArry.optJSONObject(i).getJSONObject("body").optString("storeUrl", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
}
