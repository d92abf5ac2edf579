/*
 * Loads wholesale goods on sale, with sorting, paging and an optional store. request logs the raw
 * reply and binds its first element to a PtrGoodsList. On a parse error only a failure message is
 * set. It neither checks the status for logout nor fills in a missing body or goods list, so
 * either may be null in the result.
 */
package com.nordetro.client.netWork;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.nordetro.client.bean.PtrGoodsList;
import com.nordetro.client.utils.LogUtils;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批发端在售商品列表（公共货源、店铺商品）
 */
public class GetWhosaleGoodsList extends NetWok {
	String url = "http://app.shop.example:9080/cct-pifa-web/goodsController/getWholesaleGoodsList.do";

	/**
	 * @param state 商品状态
	 * @param sortBy 排序方式
	 * @param sortType 0升序 1降序
	 * @param number 起始条数
	 * @param count 每页条数
	 * @param isCommend 是否推荐
	 * @param storeId 店铺id
	 */
	public PtrGoodsList request(int state, int sortBy, int sortType, int number, int count, int isCommend,
			String storeId) throws IOException {
		Response resp = OkHttpClientManager.postSafe(url,
				encoding(state, sortBy, sortType, number, count, isCommend, storeId));
		String resp2 = resp.body().string();
		LogUtils.info(GetWhosaleGoodsList.class, resp2);
		PtrGoodsList goodsList = new PtrGoodsList();
		try {
			JSONArray array = JSON.parseArray(resp2);
			if (array != null && array.size() > 0) {
				// Binding goes through the element's JSON text rather than toJavaObject.
				goodsList = JSON.parseObject(array.getJSONObject(0).toJSONString(), PtrGoodsList.class);
			}
		} catch (Exception e) {
			goodsList.msg = "数据解析失败";
		}
		return goodsList;
	}

	private String encoding(int state, int sortBy, int sortType, int number, int count, int isCommend,
			String storeId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "getWholesaleGoodsList");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			JSONObject bodyJsonObject = new JSONObject();
			bodyJsonObject.put("state", state);
			bodyJsonObject.put("sortBy", sortBy);
			bodyJsonObject.put("sortType", sortType);
			bodyJsonObject.put("number", number);
			bodyJsonObject.put("count", count);
			bodyJsonObject.put("isCommend", isCommend);
			// A null storeId is not turned into "" here. It is dropped from the body by org.json.
			bodyJsonObject.put("storeId", storeId);
			jsonObject.put("body", bodyJsonObject);
		} catch (JSONException e) {
		}
		org.json.JSONArray commandsArray = new org.json.JSONArray();
		commandsArray.put(jsonObject);
		return commandsArray.toString();
	}
}
