/*
 * Fetches a user's recharge history in two steps. request posts the command and returns the raw
 * reply with its status. getRechargeList later turns that raw text into Recharge objects through
 * getBody. org.json is used to find the reply elements and fastjson to bind beans. A status of 1
 * clears the stored user id and sends the login notice.
 */
package com.nordetro.client.netWork;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.Recharge;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值记录接口
 */
public class GetRechargeList extends NetWok {

	String url = "http://app.shop.example:9080/cct-shop-web/accountController/getRechargeList.do";

	public CuncResponse request(int userId) throws IOException {
		CuncResponse response = new CuncResponse();
		Response resp2 = OkHttpClientManager.postSafe(url, encoding(userId));
		String resp = resp2.body().string();
		response.RespBody = resp;
		try {
			JSONArray tespJo = new JSONArray(resp);
			for (int i = 0; i < tespJo.length(); i++) {
				JSONObject object = tespJo.optJSONObject(i);
				// Each element is checked in its own try, so one element without a status does not
				// stop the others. The last readable status is kept.
				try {
					int respCode = object.getInt("status");
					response.RespCode = respCode;
					if (respCode == 1) {
						NordeTroApplication.getInstance().setUserId(0);
						Utils.sendLoginNotify();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	private String encoding(int userId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "getRechargeList");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			JSONObject bodyJsonObject = new JSONObject();
			bodyJsonObject.put("userId", userId);
			jsonObject.put("body", bodyJsonObject);
		} catch (JSONException e) {
			Log.d("shopdev", "encoding" + e.toString());
			e.printStackTrace();
		}
		JSONArray commandsArray = new JSONArray();
		commandsArray.put(jsonObject);
		return commandsArray.toString();
	}

	private String getBody(String body) {
		// Stays "" when the reply is not a JSON array or an element has no body. Otherwise it
		// holds the last element's body as JSON text.
		String bodyStr = "";
		try {
			JSONArray bodyArry = new JSONArray(body);
			for (int i = 0; i < bodyArry.length(); i++) {
				bodyStr = bodyArry.optJSONObject(i).getString("body");
			}
		} catch (JSONException e) {
			Log.e("shopdev", "---->" + e.toString());
			e.printStackTrace();
		}
		return bodyStr;
	}

	public List<Recharge> getRechargeList(String body) {
		List<Recharge> recharges = new ArrayList<Recharge>();
		try {
			// fastjson re-parses the body text. The null check below covers a parse that yields no
			// object.
			com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject
					.parseObject(getBody(body));
			com.alibaba.fastjson.JSONArray array = jsonObject == null ? null : jsonObject
					.getJSONArray("rechargeList");
			// A missing rechargeList key leaves the list empty instead of failing.
			for (int i = 0; array != null && i < array.size(); i++) {
				recharges.add(JSON.toJavaObject(array.getJSONObject(i), Recharge.class));
			}
		} catch (com.alibaba.fastjson.JSONException e) {
			Log.e("shopdev", "---->" + e.toString());
			e.printStackTrace();
		}
		return recharges;
	}
}
