/*
 * Marks one of a user's addresses as the default. request posts the array from encoding, keeps the
 * raw reply in RespBody, and copies "status" from each reply element into RespCode. A status of 1
 * also sets the application's user id to 0 and calls Utils.sendLoginNotify.
 */
package com.nordetro.client.netWork;

import android.util.Log;

import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置默认地址
 *
 */
public class SetDefaultAddress {
	String url = "http://app.shop.example:9080/cct-shop-web/addressController/setDefaultAddress.do";

	public CuncResponse request( int userId, int addressId)
			throws IOException {
		CuncResponse response = new CuncResponse();
		Response r = OkHttpClientManager.postSafe(url,
				encoding( userId, addressId));
		// The OkHttp body can be consumed only once, so this single string serves both RespBody
		// and parsing.
		String resp = r.body().string();
		response.RespBody = resp;
		try {
			JSONArray tespJo = new JSONArray(resp);
			// With several elements, RespCode holds the last status found; an empty array leaves
			// the default.
			for (int i = 0; i < tespJo.length(); i++) {
				JSONObject object = tespJo.optJSONObject(i);
				// Per-element catch: an element without "status" is skipped and the loop goes on.
				try {
					int respCode = object.getInt("status");
					response.RespCode = respCode;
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

	private String encoding( int userId, int addressId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "setDefaultAddress");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			JSONObject bodyJsonObject = new JSONObject();
			// Both ids go in as JSON numbers.
			bodyJsonObject.put("userId", userId);
			bodyJsonObject.put("addressId", addressId);
			jsonObject.put("body", bodyJsonObject);
		} catch (JSONException e) {
			// The log entry is written, but the partly filled object is still wrapped and sent.
			Log.d("netdebug", "encoding" + e.toString());
			e.printStackTrace();
		}
		JSONArray commandsArray = new JSONArray();
		commandsArray.put(jsonObject);
		return commandsArray.toString();
	}
}
