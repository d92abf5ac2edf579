/*
 * Logs a user in by posting the user name, password and push serial number, and returns the reply
 * as a CuncResponse. encoding builds a one-element JSON command array, and request posts it
 * through OkHttpClientManager.postSafe. request then reads a status from each reply element.
 * Unlike most requests here, no status value triggers a session reset.
 */
package com.nordetro.client.netWork;

import android.util.Log;

import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class DoLogin {
    String url = "http://app.nordetro.com:9080/cct-shop-web/memberController/doLogin.do";
    public DoLogin() {}

    /**
     * serialNumber is sent as given, with no null check. A null value would leave the key out,
     * since JSONObject.put removes a key when given null.
     */
    public CuncResponse request(String userName,String psw,String serialNumber) throws IOException {

        CuncResponse response = new CuncResponse();
        Response resp2 =  OkHttpClientManager.postSafe(url, encoding(userName,psw,serialNumber));
        String resp=resp2.body().string();
        // Callers read login details from RespBody, because only the status is parsed here.
        response.RespBody = resp;
        try {
            JSONArray tespJo = new JSONArray(resp);

            // With several elements, the last status overwrites earlier ones.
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

    private String encoding(String userName,String psw,String serialNumber){

        JSONObject jsonObject = new JSONObject();

        try {
            //操作标识
            jsonObject.put("command", "doLogin");
            jsonObject.put("sequenceID", "");	//序列号
            jsonObject.put("checkDigit", "");
            //包体

            JSONObject bodyJsonObject = new JSONObject();
            bodyJsonObject.put("userName", userName);// 用户姓名
            bodyJsonObject.put("password", psw);// 密码
            bodyJsonObject.put("serialNumber", serialNumber);// 推送id
            // The push type is fixed to the string "2" for every login from this class.
            bodyJsonObject.put("serialType", "2");//推送类型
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
