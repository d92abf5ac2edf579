/*
 * Sends one command synchronously through OkHttpClientManager.postSafe using fastjson, and reduces
 * the reply array to its first object. The call blocks on the network, so it has to run off the
 * main thread.
 */
package com.nordetro.client.netWork;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.utils.LogUtils;
import com.nordetro.client.utils.Utils;

import java.io.IOException;

/**
 * 批发端页面的同步请求：[{command, sequenceID, checkDigit, body}]，返回回包的第一个对象
 */
public class WsPost extends NetWok {
	public static final String PIFA = "http://app.shop.example:9080/pifa-web/";
	public static final String CCT_PIFA = "http://app.shop.example:9080/cct-pifa-web/";

	/**
	 * @return 回包第一个对象{status, msg, body}；回包无法解析时status为-1
	 */
	public static JSONObject post(String url, String command, JSONObject body) throws IOException {
		// true creates an ordered object, so the keys are written in the order they are put.
		JSONObject request = new JSONObject(true);
		request.put("command", command);
		request.put("sequenceID", "");
		request.put("checkDigit", "");
		request.put("body", body);
		JSONArray commands = new JSONArray();
		commands.add(request);
		String resp = OkHttpClientManager.postSafe(url, commands.toJSONString()).body().string();
		LogUtils.info(WsPost.class, resp);
		JSONObject result = null;
		// A parse failure, a null result or an empty array all leave result null, so the fallback
		// object below is used.
		try {
			JSONArray array = JSON.parseArray(resp);
			if (array != null && array.size() > 0) {
				result = array.getJSONObject(0);
			}
		} catch (Exception e) {
		}
		if (result == null) {
			result = new JSONObject();
			result.put("status", -1);
			result.put("msg", "数据解析失败");
		}
		// For status 1 the stored user id is reset to 0 and the login notice is sent before
		// returning; the caller still receives the object.
		if (result.getIntValue("status") == 1) {
			NordeTroApplication.getInstance().setUserId(0);
			Utils.sendLoginNotify();
		}
		return result;
	}
}
