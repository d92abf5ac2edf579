/*
 * Shares a piece of content with chosen members. encoding collects the ids of members whose flag
 * is set into a comma-separated string, and request posts it with the sender id and the content. A
 * status of 1 in the reply clears the stored user id and sends the login notice, and the raw reply
 * is returned in RespBody.
 */
package com.nordetro.client.netWork;

import android.util.Log;

import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.Member;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈内分享：把商品分享给选中的会员
 */
public class GoodsSharet {

	String url = "http://app.shop.example:9080/cct-shop-web/messageController/shareGoods.do";

	public CuncResponse request(int userId, List<Member> members, String content) throws IOException {
		CuncResponse response = new CuncResponse();
		Response resp2 = OkHttpClientManager.postSafe(url, encoding(userId, members, content));
		String resp = resp2.body().string();
		response.RespBody = resp;
		try {
			JSONArray tespJo = new JSONArray(resp);
			for (int i = 0; i < tespJo.length(); i++) {
				JSONObject object = tespJo.optJSONObject(i);
				// Each element has its own try, so one element lacking a status does not stop the
				// loop.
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

	private String encoding(int userId, List<Member> members, String content) {
		// 只分享给勾选的会员
		StringBuilder toUserIds = new StringBuilder();
		// Members 5 (flagged), 8 (not flagged) and 9 (flagged) give "5,9". With none flagged, an
		// empty string is sent.
		for (Member member : members) {
			if (member.flag) {
				// A comma goes before every id except the first, so there is no leading or
				// trailing separator.
				if (toUserIds.length() > 0) {
					toUserIds.append(",");
				}
				toUserIds.append(member.memberId);
			}
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "shareGoods");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			JSONObject bodyJsonObject = new JSONObject();
			bodyJsonObject.put("userId", userId);
			bodyJsonObject.put("toUserIds", toUserIds.toString());
			// A null content is left out of the body, because org.json drops null values.
			bodyJsonObject.put("content", content);
			jsonObject.put("body", bodyJsonObject);
		} catch (JSONException e) {
			Log.d("shopdev", "encoding" + e.toString());
			e.printStackTrace();
		}
		JSONArray commandsArray = new JSONArray();
		commandsArray.put(jsonObject);
		return commandsArray.toString();
	}
}
