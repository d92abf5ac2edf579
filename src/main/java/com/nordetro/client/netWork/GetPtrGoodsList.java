/*
 * Loads a page of partner goods and turns the reply into a PtrGoodsList whose body and goods list
 * are never null. request posts the command built by encoding and hands the text to parse. parse
 * is static, so the same shaping applies to any reply text. parse also logs the user out when the
 * reply status is 1.
 */
package com.nordetro.client.netWork;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.PtrGoodsList;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合作商商品列表：1出售中 3仓库中 4待审核 5违规 7合买分销 6被分销的商品
 */
public class GetPtrGoodsList extends NetWok {
	String url = "http://app.shop.example:9080/cct-pifa-web/goodsController/getPtrGoodsList.do";

	/**
	 * @param type 商品类型
	 * @param sortBy 0时间 1销量 2库存
	 * @param sortType 排序方向
	 * @param offset 起始条数
	 * @param pageSize 每页条数
	 * @param isCommend 是否推荐
	 * @param storeId 店铺id，null为自己的商品
	 */
	public PtrGoodsList request(int type, int sortBy, int sortType, int offset, int pageSize, int isCommend,
			String storeId) throws IOException {
		Response resp = OkHttpClientManager.postSafe(url,
				encoding(type, sortBy, sortType, offset, pageSize, isCommend, storeId));
		return parse(resp.body().string());
	}

	/** 解析商品列表回包，出错时返回的对象带有空列表 */
	static PtrGoodsList parse(String resp) {
		PtrGoodsList goodsList = new PtrGoodsList();
		try {
			JSONArray array = JSON.parseArray(resp);
			// A null or empty array keeps the default object, so the caller still gets an empty
			// list.
			if (array != null && array.size() > 0) {
				// from text: toJavaObject can't make PtrGoodsList's non-static inner classes
				goodsList = JSON.parseObject(array.getJSONObject(0).toJSONString(), PtrGoodsList.class);
			}
		} catch (Exception e) {
			// Only msg is set on failure. The other fields stay as the default object had them.
			goodsList.msg = "数据解析失败";
		}
		if (goodsList.status == 1) {
			NordeTroApplication.getInstance().setUserId(0);
			Utils.sendLoginNotify();
		}
		// After these two checks callers can iterate body.goodsList without null tests. For
		// example, a reply "[]" yields an empty list.
		if (goodsList.body == null) {
			// Body is a non-static inner class, so it has to be created through an outer instance.
			goodsList.body = goodsList.new Body();
		}
		if (goodsList.body.goodsList == null) {
			goodsList.body.goodsList = new java.util.ArrayList<PtrGoodsList.Body.GoodsInfo>();
		}
		return goodsList;
	}

	private String encoding(int type, int sortBy, int sortType, int offset, int pageSize, int isCommend,
			String storeId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "getPtrGoodsList");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			JSONObject bodyJsonObject = new JSONObject();
			// The user id is read from the application at call time rather than passed in.
			bodyJsonObject.put("userId", NordeTroApplication.getInstance().getUserId());
			bodyJsonObject.put("type", type);
			bodyJsonObject.put("sortBy", sortBy);
			bodyJsonObject.put("sortType", sortType);
			bodyJsonObject.put("offset", offset);
			bodyJsonObject.put("pageSize", pageSize);
			bodyJsonObject.put("isCommend", isCommend);
			// A null storeId is sent as an empty string, which the parameter doc says selects the
			// user's own goods.
			bodyJsonObject.put("storeId", storeId == null ? "" : storeId);
			jsonObject.put("body", bodyJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		org.json.JSONArray input = new org.json.JSONArray();
		input.put(jsonObject);
		return input.toString();
	}
}
