/*
 * Builds the same kind of payment request as WeiXinPay but posts it to a different endpoint. Here
 * every identifier and flag is a string, and a useWeipay flag takes the place of the sub-pay id.
 * request posts the encoded one-element array, maps each reply element with Gson, and resets the
 * stored user id on status 1.
 */
package com.nordetro.client.netWork;

import android.util.Log;

import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.WeiXinPayInfo;
import com.nordetro.client.utils.Utils;
import com.google.gson.Gson;
import com.squareup.okhttp.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeiXinPay2 {
	/**
	 * No exception leaves this method: network, I/O and parse failures are all caught. A failed
	 * call therefore returns either the blank WeiXinPayInfo or the last element mapped before the
	 * failure. A mapped status of 1 resets the stored user id to 0 and calls
	 * Utils.sendLoginNotify.
	 */
	public WeiXinPayInfo request(String userId, String payType, String paySn,
			String totalFee, List orderIds, String userBalance,String useWeipay,String payPassword) {
		WeiXinPayInfo response = new WeiXinPayInfo();
		Response resp;
		try {
			resp = OkHttpClientManager.postSafe("http://app.shop.example:9080/cct-pifa-web/payController/unionPay.do", encoding(userId, payType, paySn, totalFee, orderIds, userBalance, useWeipay, payPassword));
			String resp2 = resp.body().string();
			JSONArray tespJo = new JSONArray(resp2);
			for (int i = 0; i < tespJo.length(); i++) {
				JSONObject responseJson = tespJo.optJSONObject(i);
				Gson gson = new Gson();
				response = gson.fromJson(responseJson.toString(),
						WeiXinPayInfo.class);
				if (response.status == 1) {
					NordeTroApplication.getInstance().setUserId(0);
					Utils.sendLoginNotify();
				}
			}
		} catch (Exception e) {
		}
		return response;
	}

	private String encoding(String userId, String payType, String paySn,
			String totalFee, List<String> orderIds, String userBalance ,String useWeipay,String payPassword) {
		JSONObject jsonObject = new JSONObject();
		JSONObject bodyJsonObject;
		StringBuffer buffer = new StringBuffer();
		// Ids are joined with a trailing comma, so ["7"] gives "7,", and an empty list gives an
		// empty string.
		if (orderIds.size() == 0) {
			buffer.append("");
		} else {
			for (String orderId : orderIds) {
				buffer.append(orderId).append(",");
			}
		}
		try {
			// The command stays "weixinPay" here even though the request goes to the unionPay URL.
			jsonObject.put("command", "weixinPay");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			bodyJsonObject = new JSONObject();
			bodyJsonObject.put("userId", userId);
			bodyJsonObject.put("payType", payType);
			bodyJsonObject.put("totalFee", totalFee);
			bodyJsonObject.put("paySn", paySn);
			bodyJsonObject.put("orderIds", buffer.toString());
			bodyJsonObject.put("paySystem", "1");
			bodyJsonObject.put("useBalance", userBalance);
			bodyJsonObject.put("useWeipay", useWeipay);
			bodyJsonObject.put("payPassword", payPassword);
			jsonObject.put("body", bodyJsonObject);
		} catch (Exception e) {
			Log.d("appdev", "encoding" + e.toString());
		}
		// If a put failed, the envelope is sent with only the keys set before the failure, and the
		// error is logged under the tag appdev.
		JSONArray input = new JSONArray();
		input.put(jsonObject);
		return input.toString();
	}

}
