/*
 * Loads a user's distributor statistics into a PersonlInfo. request posts the array from encoding
 * and reads each reply element's "status" into status. It then maps the element's "body" through
 * Gson into PersonlInfo.Info. A status of 1 also sets the application's user id to 0 and calls
 * Utils.sendLoginNotify.
 */
package com.nordetro.client.netWork;

import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.PersonlInfo;
import com.nordetro.client.utils.Utils;
import com.google.gson.Gson;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息统计接口
 */
public class PersonalInfomation {

	public PersonlInfo request(int userId) throws IOException{
		String url = "http://app.shop.example:9080/cct-shop-web/distributorController/getDistributorStatisticsInfo.do";
		// Created before the call, so even a failed parse returns an object rather than null, with
		// fields left at whatever was set before the failure.
		PersonlInfo response = new PersonlInfo();
		Response r = OkHttpClientManager.postSafe(url, encoding(userId));
		String resp = r.body().string();
		try {
			JSONArray tespJo = new JSONArray(resp);
			for (int i = 0; i < tespJo.length(); i++) {
				JSONObject responseJson = tespJo.optJSONObject(i);
					// A missing "status" throws and is caught by the outer catch, which ends the
					// loop for all later elements.
					int respCode = responseJson.getInt("status");
					if (respCode == 1) {
						NordeTroApplication.getInstance().setUserId(0);
						Utils.sendLoginNotify();
					}
					// Set before the body is mapped, so a missing or malformed body still leaves
					// the status readable.
					response.status = respCode;
					Gson gson = new Gson();
					response.body = gson.fromJson(
							responseJson.getString("body"), PersonlInfo.Info.class);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	private String encoding(int userId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "editMemberInfo");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			JSONObject bodyJsonObject = new JSONObject();
			// The id is sent as a string, e.g. 42 becomes "42".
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
