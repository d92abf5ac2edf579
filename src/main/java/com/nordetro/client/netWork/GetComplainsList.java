/*
 * Fetches the user's complaint list and maps the reply to ComplainsListBean with Gson. Unlike the
 * CuncResponse classes, the status and the data come back in one bean. Status 1 clears the stored
 * user id and sends the login notification. Any failure while parsing yields a freshly built bean.
 */
package com.nordetro.client.netWork;

import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.ComplainsListBean;
import com.nordetro.client.utils.Utils;
import com.google.gson.Gson;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的投诉列表；状态为服务器返回的status，解析不了时保持-1
 */
public class GetComplainsList extends NetWok {

	public ComplainsListBean request(int userId) throws IOException {
		ComplainsListBean response = new ComplainsListBean();
		Response resp = OkHttpClientManager
				.postSafe(
						"http://app.shop.example:9080/cct-shop-web/v1_1_3/complainController/complainList.do",
						encoding(userId));
		String resp2 = resp.body().string();
		try {
			JSONArray tespJo = new JSONArray(resp2);
			for (int i = 0; i < tespJo.length(); i++) {
				JSONObject responseJson = tespJo.optJSONObject(i);
				// Each element replaces the whole bean, so with several elements only the last one
				// is returned.
				response = new Gson().fromJson(responseJson.toString(), ComplainsListBean.class);
				if (response.status == 1) {
					NordeTroApplication.getInstance().setUserId(0);
					Utils.sendLoginNotify();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			response = new ComplainsListBean();
		}
		return response;
	}

	private String encoding(int userId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "complainList");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			JSONObject bodyJsonObject = new JSONObject();
			// userId is sent as a string here, while most other requests send it as a number.
			bodyJsonObject.put("userId", "" + userId);
			jsonObject.put("body", bodyJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray commandsArray = new JSONArray();
		commandsArray.put(jsonObject);
		return commandsArray.toString();
	}
}
