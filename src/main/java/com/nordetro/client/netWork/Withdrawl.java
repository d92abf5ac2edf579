/*
 * Submits a withdrawal request carrying the user id and the bank account fields of a
 * WithdrawlInfo, then reports the server's status in a CuncResponse together with the raw reply
 * text. encoding builds the one-element array envelope, and request posts it and reads the status
 * from each reply element.
 */
package com.nordetro.client.netWork;

import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.WithdrawlInfo;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Withdrawl {
	/**
	 * Each reply element overwrites RespCode. Status 1 also resets the stored user id to 0 and
	 * calls Utils.sendLoginNotify before the code is stored. Elements without an integer status
	 * are printed and skipped, and I/O errors reach the caller.
	 */
	public CuncResponse request(int userId, WithdrawlInfo info)
			throws IOException {
		CuncResponse response = new CuncResponse();
		Response resp = OkHttpClientManager.postSafe("http://app.shop.example:9080/cct-shop-web/distributorProfitController/doProfitWithdrawalApply.do", encoding(info, userId));
		String resp2 = resp.body().string();
		response.RespBody = resp2;
		try {
			JSONArray tespJo = new JSONArray(resp2);
			for (int i = 0; i < tespJo.length(); i++) {
				JSONObject object = tespJo.optJSONObject(i);
				try {
					int respCode = object.getInt("status");
					if (respCode == 1) {
						NordeTroApplication.getInstance().setUserId(0);
						Utils.sendLoginNotify();
					}
					response.RespCode = respCode;

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	private String encoding(WithdrawlInfo info, int userId) {
		JSONObject jsonObject = new JSONObject();
		JSONObject bodyJsonObject;
		try {
			jsonObject.put("command", "doProfitWithdrawal");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");

			bodyJsonObject = new JSONObject();
			// userId is sent as a decimal string, so 42 becomes "42" rather than a number.
			bodyJsonObject.put("userId", "" + userId);

			// Account fields are read directly from info, and org.json leaves any null field out
			// of the body.
			bodyJsonObject.put("accountBankName", info.accountBankName);
			bodyJsonObject.put("accountNo", info.accountNo);
			bodyJsonObject.put("accountName", info.accountName);
			bodyJsonObject.put("accountBankAddress", info.accountBankAddress);
			jsonObject.put("body", bodyJsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray input = new JSONArray();
		input.put(jsonObject);
		return input.toString();
	}
}
