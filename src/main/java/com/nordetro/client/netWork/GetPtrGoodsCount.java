/*
 * Fetches the counts shown on the goods management home page. encoding sends only userId in the
 * single-command envelope. The reply's first element is mapped by fastjson into GoodsCountInfo; on
 * a parse error a default bean carrying an error msg is returned. Status 1 clears the stored user
 * id and sends the login notification.
 */
package com.nordetro.client.netWork;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.GoodsCountInfo;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品管理首页的数量统计
 */
public class GetPtrGoodsCount extends NetWok {
	String url = "http://app.shop.example:9080/cct-pifa-web/goodsController/getPtrGoodsCount.do";

	public GoodsCountInfo request(int userId) throws IOException {
		Response resp = OkHttpClientManager.postSafe(url, encoding(userId));
		String resp2 = resp.body().string();
		GoodsCountInfo countInfo = new GoodsCountInfo();
		try {
			JSONArray array = JSON.parseArray(resp2);
			// An empty or null array returns the default GoodsCountInfo unchanged.
			if (array != null && array.size() > 0) {
				countInfo = JSON.toJavaObject(array.getJSONObject(0), GoodsCountInfo.class);
			}
		} catch (Exception e) {
			// Parsing errors are turned into a message on the default bean, never thrown to the
			// caller.
			countInfo.msg = "数据解析失败";
		}
		if (countInfo.status == 1) {
			NordeTroApplication.getInstance().setUserId(0);
			Utils.sendLoginNotify();
		}
		return countInfo;
	}

	private String encoding(int userId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "getPtrGoodsCount");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			JSONObject bodyJsonObject = new JSONObject();
			bodyJsonObject.put("userId", userId);
			jsonObject.put("body", bodyJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The org.json array is named in full because the imported JSONArray here is fastjson's.
		org.json.JSONArray input = new org.json.JSONArray();
		input.put(jsonObject);
		return input.toString();
	}
}
