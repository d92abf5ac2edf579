/*
 * Fetches one page of a curated goods selection. encoding builds the command from the selection id
 * and paging values, and request posts it and binds the first reply element to a PtrGoodsList.
 */
package com.nordetro.client.netWork;

import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.bean.PtrGoodsList;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 精选商品列表（分页）
 */
public class GetSelectGoodsList {

	public PtrGoodsList request(String selectId, int number, int count) throws IOException {
		// Returned as is when parsing fails. The status is not checked and no logout happens here.
		PtrGoodsList response = new PtrGoodsList();
		Response resp = OkHttpClientManager.postSafe(
				"http://app.shop.example:9080/cct-shop-web/streetController/getSelectGoodsList.do",
				encoding(selectId, number, count));
		String resp2 = resp.body().string();
		try {
			JSONArray tespJo = new JSONArray(resp2);
			// An empty reply array makes get(0) throw, which leaves the default object.
			response = JSONObject.parseObject(tespJo.get(0).toString(), PtrGoodsList.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	private String encoding(String selectId, int number, int count) {
		org.json.JSONObject jsonObject = new org.json.JSONObject();

		try {
			jsonObject.put("command", "getSelectGoodsList");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			org.json.JSONObject bodyJsonObject = new org.json.JSONObject();
			// A null selectId removes the key, because org.json put drops null values.
			bodyJsonObject.put("selectId", selectId);
			bodyJsonObject.put("number", number);
			bodyJsonObject.put("count", count);
			jsonObject.put("body", bodyJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray commandsArray = new JSONArray();
		commandsArray.put(jsonObject);

		return commandsArray.toString();
	}
}
