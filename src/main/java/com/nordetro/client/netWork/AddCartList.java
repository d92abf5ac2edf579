/*
 * Sends a batch of goods to the wholesale purchase cart in one request. encoding wraps the user id
 * and a goodsList array into the shared envelope, a JSON array holding one command object with
 * empty sequenceID and checkDigit. request posts it, keeps the raw reply and copies status and msg
 * into a CuncResponse; status 1 clears the stored user id and sends the login notification.
 */
package com.nordetro.client.netWork;

import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.AddGoods;
import com.nordetro.client.utils.LogUtils;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加多个商品到进货单
 */
public class AddCartList extends NetWok {
	String url = "http://app.shop.example:9080/cct-pifa-web/cartController/addCartList.do";

	public CuncResponse request(int userId, List<AddGoods> goodsList) throws IOException {
		CuncResponse response = new CuncResponse();
		Response resp = OkHttpClientManager.postSafe(url, encoding(userId, goodsList));
		String resp2 = resp.body().string();
		// Stored before parsing, so callers get the raw reply even when it isn't a JSON array and
		// RespCode stays -1.
		response.RespBody = resp2;
		try {
			JSONArray tespJo = new JSONArray(resp2);
			// Every element overwrites RespCode and errorMsg, so the last element that has a
			// status wins; a failing element is skipped by the inner catch and leaves earlier
			// values.
			for (int i = 0; i < tespJo.length(); i++) {
				JSONObject object = tespJo.optJSONObject(i);
				try {
					response.RespCode = object.getInt("status");
					response.errorMsg = object.optString("msg");
					// Status 1 resets the stored user id to 0 before the login notification.
					if (response.RespCode == 1) {
						NordeTroApplication.getInstance().setUserId(0);
						Utils.sendLoginNotify();
					}
				} catch (JSONException e) {
				}
			}
		} catch (JSONException e) {
		}
		return response;
	}

	/*
	 * 参数：用户id，商品列表[{goodsId, goodsNum}]
	 */
	private String encoding(int userId, List<AddGoods> goodsList) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "addCartList");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			JSONObject bodyJsonObject = new JSONObject();
			bodyJsonObject.put("userId", userId);
			JSONArray goodsArray = new JSONArray();
			// Each AddGoods becomes {goodsId, goodsNum}; an empty list sends an empty goodsList
			// array.
			for (AddGoods goods : goodsList) {
				JSONObject goodsJson = new JSONObject();
				goodsJson.put("goodsId", goods.goodsId);
				goodsJson.put("goodsNum", goods.goodsNum);
				goodsArray.put(goodsJson);
			}
			bodyJsonObject.put("goodsList", goodsArray);
			jsonObject.put("body", bodyJsonObject);
		} catch (JSONException e) {
		}
		JSONArray commandsArray = new JSONArray();
		commandsArray.put(jsonObject);
		// The full request body is logged.
		LogUtils.info(AddCartList.class, commandsArray.toString());
		return commandsArray.toString();
	}
}
