/*
 * Fetches the detail of one wholesale goods item in two steps. request wraps the ids in a
 * one-element command array, posts it, keeps the raw reply and reads its status and message.
 * getGoodsBody later maps the body of that same reply text into a WholesaleGoodsBody. A status of
 * 1 logs the user out app-wide by zeroing the stored user id and sending the login notice.
 */
package com.nordetro.client.netWork;

import com.alibaba.fastjson.JSON;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.WholesaleGoodsBody;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批发商品详情
 */
public class GetPtrGoodsDetail extends NetWok {
	String url = "http://app.shop.example:9080/cct-pifa-web/goodsController/getGoodsDetail.do";

	/**
	 * @param userId 用户id，未登录时不大于0
	 * @param goodsId 商品id
	 * @param goodsType 1供应商 2合作商
	 */
	public CuncResponse request(int userId, int goodsId, int goodsType) throws IOException {
		CuncResponse response = new CuncResponse();
		Response resp = OkHttpClientManager.postSafe(url, encoding(userId, goodsId, goodsType));
		// The raw text is kept so callers can pass it to getGoodsBody without a second request.
		String resp2 = resp.body().string();
		response.RespBody = resp2;
		try {
			JSONArray tespJo = new JSONArray(resp2);
			// With several elements, the last one's status and message win. A missing status or
			// msg throws, and the catch below ends the loop.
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

	private String encoding(int userId, int goodsId, int goodsType) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "getPtrGoodsDetail");
			// Sequence id and check digit are always sent empty. Only command and body vary
			// between requests.
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			JSONObject bodyJsonObject = new JSONObject();
			bodyJsonObject.put("userId", userId);
			bodyJsonObject.put("goodsId", goodsId);
			bodyJsonObject.put("goodsType", goodsType);
			jsonObject.put("body", bodyJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray input = new JSONArray();
		input.put(jsonObject);
		return input.toString();
	}

	/** 回包body解析为商品详情 */
	public WholesaleGoodsBody getGoodsBody(String respBody) {
		com.alibaba.fastjson.JSONArray array = JSON.parseArray(respBody);
		// Only the first element is read. Its "body" object is bound field by field to the bean.
		return JSON.toJavaObject(array.getJSONObject(0).getJSONObject("body"), WholesaleGoodsBody.class);
	}
}
