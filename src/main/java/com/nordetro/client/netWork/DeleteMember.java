/*
 * Sends a request to remove one member under a distributor, naming the acting user and the
 * member's id, and returns the reply as a CuncResponse. encoding builds the single-command JSON
 * array, and request posts it via OkHttpClientManager.postSafe. request then reads the status of
 * each reply element. Unlike most request classes here, it does not extend NetWok.
 */
package com.nordetro.client.netWork;

import android.util.Log;

import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMember {
    public DeleteMember() {}

    String url = "http://app.nordetro.com:9080/cct-shop-web/distributorController/delDistributorMember.do";

    /**
     * userId is the acting user. deleUserId is the member to remove and goes out under the body
     * key delUserId.
     */
    public CuncResponse request(int userId, int deleUserId) throws IOException {
        CuncResponse response = new CuncResponse();
        Response resp2 =  OkHttpClientManager.postSafe(url, encoding(userId, deleUserId));
        // The raw reply is stored before parsing, so callers can still inspect it when the JSON is
        // malformed.
        String resp=resp2.body().string();
        response.RespBody = resp;
        try {
            JSONArray tespJo = new JSONArray(resp);

            // RespCode takes the status of each element in turn, so the last one wins. An empty
            // array leaves it untouched.
            for (int i = 0; i < tespJo.length(); i++) {
                JSONObject object = tespJo.optJSONObject(i);
                try {
                    response.RespCode = object.getInt("status");
                    // Status 1 resets the app-wide user id to 0 and broadcasts the login
                    // notification. The other session-bound requests here handle it the same way.
                    if(response.RespCode == 1){
                        NordeTroApplication.getInstance().setUserId(0);
                        // 发送登录关闭其它页面通知
                        Utils.sendLoginNotify();
                    }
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
     * If a put fails, the JSONException is logged and the partly built object is still wrapped and
     * returned for sending.
     */
    private String encoding(int userId, int deleUserId){

        JSONObject jsonObject = new JSONObject();

        try {
            //操作标识
            jsonObject.put("command", "deleteMemberInfo");
            jsonObject.put("sequenceID", "");	//序列号
            jsonObject.put("checkDigit", "");
            //包体

            JSONObject bodyJsonObject = new JSONObject();
            bodyJsonObject.put("userId", userId);
            bodyJsonObject.put("delUserId", deleUserId);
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
