/*
 * Fetches the seller's order list filtered by type. The request is built with org.json, and the
 * reply is parsed with fastjson straight into PartnerOrderListbean. That is why the org.json array
 * is named in full below. Status 1 in the parsed bean clears the stored user id and sends the
 * login notification.
 */
package com.nordetro.client.netWork;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.PartnerOrderListbean;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卖家订单列表：0全部 2待发货 3待收货 4已完成 5已取消
 */
public class GetPartnerOrderList extends NetWok {
	String url = "http://app.shop.example:9080/cct-pifa-web/sellerOrderController/getPartnerOrderList.do";

	public PartnerOrderListbean request(int userId, int type) throws IOException {
		Response resp = OkHttpClientManager.postSafe(url, encoding(userId, type));
		String resp2 = resp.body().string();
		PartnerOrderListbean orderList = new PartnerOrderListbean();
		try {
			JSONArray array = JSON.parseArray(resp2);
			// A null or empty array leaves the default bean in place; only the first element is
			// mapped.
			if (array != null && array.size() > 0) {
				orderList = JSON.toJavaObject(array.getJSONObject(0), PartnerOrderListbean.class);
			}
		} catch (Exception e) {
			// On a parse failure the default bean is kept and only msg is set, so callers can show
			// it.
			orderList.msg = "数据解析失败";
		}
		// Checked after parsing, so it also runs against the default bean when nothing was mapped.
		if (orderList.status == 1) {
			NordeTroApplication.getInstance().setUserId(0);
			Utils.sendLoginNotify();
		}
		return orderList;
	}

	private String encoding(int userId, int type) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "getPartnerOrderList");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			JSONObject bodyJsonObject = new JSONObject();
			bodyJsonObject.put("userId", userId);
			bodyJsonObject.put("type", type);
			jsonObject.put("body", bodyJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		org.json.JSONArray input = new org.json.JSONArray();
		input.put(jsonObject);
		return input.toString();
	}
}
