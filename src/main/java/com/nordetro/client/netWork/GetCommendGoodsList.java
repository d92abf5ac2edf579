/*
 * Loads a page of a store's recommended goods. encoding sends goodsType, offset and storeId in the
 * single-command envelope. request hands the raw reply to GetPtrGoodsList.parse, so the result has
 * the same PtrGoodsList shape as that class's lists.
 */
package com.nordetro.client.netWork;

import com.nordetro.client.bean.PtrGoodsList;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺推荐商品列表
 */
public class GetCommendGoodsList extends NetWok {
	String url = "http://app.shop.example:9080/cct-pifa-web/goodsController/getCommendGoodsList.do";

	/**
	 * @param goodsType 供应商为1 合作商为2
	 * @param offset 起始条数
	 * @param storeId 店铺id
	 */
	public PtrGoodsList request(int goodsType, int offset, String storeId) throws IOException {
		Response resp = OkHttpClientManager.postSafe(url, encoding(goodsType, offset, storeId));
		return GetPtrGoodsList.parse(resp.body().string());
	}

	private String encoding(int goodsType, int offset, String storeId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "getCommendGoodsList");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			JSONObject bodyJsonObject = new JSONObject();
			bodyJsonObject.put("goodsType", goodsType);
			bodyJsonObject.put("offset", offset);
			// A null storeId is sent as an empty string, never as a missing field.
			bodyJsonObject.put("storeId", storeId == null ? "" : storeId);
			jsonObject.put("body", bodyJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray input = new JSONArray();
		input.put(jsonObject);
		return input.toString();
	}
}
