/*
 * Requests an SMS verification code for a phone number. operateType picks registration or password
 * recovery as described above. encoding builds the single-command envelope, and request records
 * only the status into a CuncResponse. It neither reads msg nor checks for status 1, so errorMsg
 * stays null and the login state is never touched.
 */
package com.nordetro.client.netWork;

import android.util.Log;

import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取短信验证码 operateType: 1 注册 2 找回密码
 */
public class GetMessageCode extends NetWok {

    String url = "http://app.nordetro.com:9080/cct-shop-web/passwordController/acquireMessageCode.do";

    public GetMessageCode() {
    }

    public CuncResponse request(String phoneNumber, int operateType) throws IOException {
        CuncResponse response = new CuncResponse();
        Response resp2 = OkHttpClientManager.postSafe(url, encoding(phoneNumber, operateType));
        String resp = resp2.body().string();
        response.RespBody = resp;
        try {
            JSONArray tespJo = new JSONArray(resp);
            // Each element overwrites RespCode, so the last element with a status wins.
            for (int i = 0; i < tespJo.length(); i++) {
                JSONObject object = tespJo.optJSONObject(i);
                // The per-element catch lets one element without status be skipped while the rest
                // are still read; RespCode stays -1 only if none has one.
                try {
                    response.RespCode = object.getInt("status");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Both the phone number and operateType are placed in the body without checks, so values are
     * validated only by the server.
     */
    private String encoding(String phoneNumber, int operateType) {
        JSONObject jsonObject = new JSONObject();
        try {
            // 操作标识
            jsonObject.put("command", "doGetMessageCode");
            jsonObject.put("sequenceID", "");// 序列号
            jsonObject.put("checkDigit", "");
            // 包体
            JSONObject bodyJsonObject = new JSONObject();
            bodyJsonObject.put("phoneNumber", phoneNumber);// 手机号码
            bodyJsonObject.put("operateType", operateType);// 1 注册 2 找回密码
            jsonObject.put("body", bodyJsonObject);
        } catch (JSONException e) {
            Log.d("afei", "encoding" + e.toString());
            e.printStackTrace();
        }
        JSONArray commandsArray = new JSONArray();
        commandsArray.put(jsonObject);
        return commandsArray.toString();
    }

}
