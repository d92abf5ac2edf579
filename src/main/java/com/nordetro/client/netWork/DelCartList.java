/*
 * Deletes retail cart entries. encoding puts the user id and the cart id string into the
 * single-command envelope, and request posts it and copies status and msg from the first reply
 * element into a CuncResponse. If the reply does not parse or has no status, RespCode keeps its -1
 * default.
 */
package com.nordetro.client.netWork;

import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.utils.LogUtils;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除购物车商品（零售），cartIds 为以逗号结尾的购物车ID串，如 "1,2,"
 */

public class DelCartList extends NetWok {
    public DelCartList() {
    }

    public CuncResponse request(int userId, String cartIds) throws IOException {
        String url = "http://app.shop.example:9080/cct-shop-web/cartController/deleteCartGoods.do";
        CuncResponse response = new CuncResponse();
        Response resp2 =  OkHttpClientManager.postSafe(url, encoding(userId, cartIds));
        String resp=resp2.body().string();
        response.RespBody = resp;
        try {
            JSONArray tespJo = new JSONArray(resp);
            // Only the first reply element is read, unlike the batch classes that loop over all
            // elements.
            JSONObject object = tespJo.optJSONObject(0);
            // getInt throws when status is missing; the catch below then leaves RespCode at -1 and
            // errorMsg unset.
            response.RespCode = object.getInt("status");
            response.errorMsg = object.optString("msg");
            if(response.RespCode == 1){
                NordeTroApplication.getInstance().setUserId(0);
                // 发送登录关闭其它页面通知
                Utils.sendLoginNotify();
            }
        } catch (JSONException e) {
        }
        return response;
    }
    /*
     * 参数：用户id ，购物车ID串
     */
    private String encoding(int userId, String cartIds) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("command", "deleteCartGoods");
            jsonObject.put("sequenceID", "");
            jsonObject.put("checkDigit", "");
            JSONObject orderJsonObject = new JSONObject();
            orderJsonObject.put("userId", userId);
            // The id string is sent as given, so the caller's formatting, such as the trailing
            // comma, reaches the server unchanged.
            orderJsonObject.put("cartIds", cartIds);
            jsonObject.put("body", orderJsonObject);
        } catch (Exception e) {
        }
        JSONArray commandsArray = new JSONArray();
        commandsArray.put(jsonObject);
        LogUtils.info(DelCartList.class, commandsArray.toString());
        return commandsArray.toString();
    }

}
