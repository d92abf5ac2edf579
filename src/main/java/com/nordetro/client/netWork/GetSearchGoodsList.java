/*
 * Runs a goods search described by a SearchListRequestBean. encoding copies the bean's filter,
 * sort and paging fields into a doSearch command. request posts it and binds the first reply
 * element to a WholesaleSearchGoodsListBean. A status of 1 clears the stored user id and sends the
 * login notice.
 */
package com.nordetro.client.netWork;

import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.SearchListRequestBean;
import com.nordetro.client.bean.WholesaleSearchGoodsListBean;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 搜索商品（关键词或分类，带筛选、排序和分页）
 */
public class GetSearchGoodsList {

	public WholesaleSearchGoodsListBean request(SearchListRequestBean bean) throws IOException {
		// This fresh bean is returned unchanged when the reply cannot be parsed.
		WholesaleSearchGoodsListBean response = new WholesaleSearchGoodsListBean();
		Response resp = OkHttpClientManager.postSafe(
				"http://app.shop.example:9080/cct-shop-web/goodsController/doSearch.do", encoding(bean));
		String resp2 = resp.body().string();
		try {
			JSONArray tespJo = new JSONArray(resp2);
			// Only the first element is bound. An empty array makes get(0) throw, which the catch
			// absorbs.
			response = JSONObject.parseObject(tespJo.get(0).toString(), WholesaleSearchGoodsListBean.class);
			if (response.status == 1) {
				NordeTroApplication.getInstance().setUserId(0);
				Utils.sendLoginNotify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	private String encoding(SearchListRequestBean bean) {
		org.json.JSONObject jsonObject = new org.json.JSONObject();

		try {
			jsonObject.put("command", "doSearch");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			org.json.JSONObject bodyJsonObject = new org.json.JSONObject();
			// Text filters go through str so that each key is always present. org.json drops a key
			// whose value is null.
			bodyJsonObject.put("goodsName", str(bean.goodsName));
			bodyJsonObject.put("priceStart", str(bean.priceStart));
			bodyJsonObject.put("priceEnd", str(bean.priceEnd));
			bodyJsonObject.put("classId", str(bean.classId));
			bodyJsonObject.put("goodsBrand", str(bean.goodsBrand));
			bodyJsonObject.put("provinceId", str(bean.provinceId));
			bodyJsonObject.put("longitudeLatitude", str(bean.longitudeLatitude));
			bodyJsonObject.put("sortBy", bean.sortBy);
			bodyJsonObject.put("sortType", bean.sortType);
			bodyJsonObject.put("number", bean.number);
			bodyJsonObject.put("count", bean.count);
			jsonObject.put("body", bodyJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray commandsArray = new JSONArray();
		commandsArray.put(jsonObject);

		return commandsArray.toString();
	}

	/**
	 * Maps null to "" and returns any other value as it is.
	 */
	private String str(String value) {
		return value == null ? "" : value;
	}
}
