/*
 * Registers a new account by posting a user name, password, phone number, SMS code and optional
 * inviter id, and returns the reply in a CuncResponse. encoding builds the one-element JSON
 * command array, and request posts it via OkHttpClientManager.postSafe. request logs the raw reply
 * and reads a status from each element. No status value resets the session here.
 */
package com.nordetro.client.netWork;

import android.util.Log;

import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoRegister extends NetWok {

    String url = "http://app.nordetro.com:9080/cct-shop-web/v1_1_3/memberController/register.do";

    public DoRegister() {
    }

    /**
     * messageCode is the code the user received by SMS. inviteUserId may be zero or negative when
     * there is no inviter.
     */
    public CuncResponse request(String userName, String psw, String phoneNum,
                                int inviteUserId, String messageCode) throws IOException {
        CuncResponse response = new CuncResponse();
        Response resp2 =  OkHttpClientManager.postSafe(url, encoding(userName, psw,
                phoneNum, inviteUserId, messageCode));
        String resp=resp2.body().string();
        // The full reply, including anything the server echoes back, is written to the debug log.
        Log.d("afei", "resp---->" + resp);
        response.RespBody = resp;
        try {
            JSONArray tespJo = new JSONArray(resp);

            // RespCode keeps the last element's status. A reply that is not a JSON array leaves
            // only RespBody set.
            for (int i = 0; i < tespJo.length(); i++) {
                JSONObject object = tespJo.optJSONObject(i);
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

    private String encoding(String userName, String psw, String phoneNum,
                            int inviteUserId, String messageCode) {

        JSONObject jsonObject = new JSONObject();

        try {
            // 操作标识
            jsonObject.put("command", "doRegister");
            jsonObject.put("sequenceID", "");// 序列号
            jsonObject.put("checkDigit", "");
            // 包体

            JSONObject bodyJsonObject = new JSONObject();
            // The channel type is always the string "2" for registrations from this class.
            bodyJsonObject.put("channelType", "2");// 渠道号
            bodyJsonObject.put("userName", userName);// 用户姓名
            bodyJsonObject.put("password", psw);// 密码
            bodyJsonObject.put("phoneNumber", phoneNum);
            bodyJsonObject.put("messageCode", messageCode);
            // Any id at or below zero becomes -1. For example, 0 is sent as -1, while 57 is sent
            // as 57.
            if (inviteUserId > 0) {
                bodyJsonObject.put("inviteUserId", inviteUserId);// 邀请人Id
            } else {
                bodyJsonObject.put("inviteUserId", -1);// 邀请人Id
            }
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
