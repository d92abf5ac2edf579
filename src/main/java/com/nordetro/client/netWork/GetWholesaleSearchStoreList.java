/*
 * Searches wholesale stores by keyword, with sorting and paging. request logs the raw reply and
 * binds its first element to a WholesaleSearchStoreListBean. On a parse error it falls back to an
 * empty bean carrying a failure message. The status is not inspected, so no logout happens here.
 */
package com.nordetro.client.netWork;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.nordetro.client.bean.WholesaleSearchStoreListBean;
import com.nordetro.client.utils.LogUtils;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批发市场搜索企业
 */
public class GetWholesaleSearchStoreList extends NetWok {
	String url = "http://app.shop.example:9080/pifa-web/storeController/searchStoreList.do";

	public WholesaleSearchStoreListBean request(String keyword, int sortBy, int sortType, int number, int count)
			throws IOException {
		Response resp = OkHttpClientManager.postSafe(url, encoding(keyword, sortBy, sortType, number, count));
		String resp2 = resp.body().string();
		LogUtils.info(GetWholesaleSearchStoreList.class, resp2);
		WholesaleSearchStoreListBean storeList = new WholesaleSearchStoreListBean();
		try {
			JSONArray array = JSON.parseArray(resp2);
			// A null or empty array returns the default bean with no message set.
			if (array != null && array.size() > 0) {
				// The element is bound directly with toJavaObject, not re-parsed from text.
				storeList = JSON.toJavaObject(array.getJSONObject(0), WholesaleSearchStoreListBean.class);
			}
		} catch (Exception e) {
			storeList.msg = "数据解析失败";
		}
		return storeList;
	}

	private String encoding(String keyword, int sortBy, int sortType, int number, int count) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "searchStoreList");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			JSONObject bodyJsonObject = new JSONObject();
			// A null keyword is dropped from the body by org.json instead of being sent.
			bodyJsonObject.put("keyword", keyword);
			bodyJsonObject.put("sortBy", sortBy);
			bodyJsonObject.put("sortType", sortType);
			bodyJsonObject.put("number", number);
			bodyJsonObject.put("count", count);
			jsonObject.put("body", bodyJsonObject);
		} catch (JSONException e) {
		}
		org.json.JSONArray commandsArray = new org.json.JSONArray();
		commandsArray.put(jsonObject);
		return commandsArray.toString();
	}
}
