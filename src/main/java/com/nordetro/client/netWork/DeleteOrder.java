/*
 * Sends an order operation to the order-operation endpoint and reads back a status and a message
 * into a CuncResponse. The operation carries an order id, a user id and an operation type code.
 * encoding builds a one-element command array, and request posts it through
 * OkHttpClientManager.postSafe, then walks the reply array. The caller chooses the operation
 * through operateType, which this class passes through without checking.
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

public class DeleteOrder extends NetWok {
    public DeleteOrder() {
    }
    //订单操作
    String url = "http://app.nordetro.com:9080/cct-shop-web/v1_1_3/orderController/operateOrder.do";

    /**
     *
     * @param orderId 订单id
     * @param userId 用户id
     * @param operateType 操作类型
     */
    public CuncResponse request(int orderId, int userId, int operateType) throws IOException {
        // request is synchronous and performs network I/O, so it must run off the UI thread.
        CuncResponse response = new CuncResponse();
        Response resp2 =  OkHttpClientManager.postSafe(url, encoding(orderId, userId, operateType));
        String resp=resp2.body().string();
        response.RespBody = resp;
        try {
            JSONArray tespJo = new JSONArray(resp);
            // Each element overwrites both RespCode and errorMsg, so the last element's values are
            // returned.
            for (int i = 0; i < tespJo.length(); i++) {
                JSONObject responseJson = tespJo.optJSONObject(i);
                try {
                    response.RespCode = responseJson.getInt("status");
                    // msg is read after status. If msg is missing, getString throws, RespCode
                    // keeps the status already read, and the status-1 check below is skipped for
                    // that element.
                    response.errorMsg = responseJson.getString("msg");
                    if(response.RespCode == 1){
                        NordeTroApplication.getInstance().setUserId(0);
                        // 发送登录关闭其它页面通知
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

    /**
     * The body carries orderId, userId and operateType as plain integers, inside the same command
     * envelope used elsewhere in this package.
     */
    private String encoding(int orderId, int userId, int operateType) {

        JSONObject jsonObject = new JSONObject();

        try {
            //操作标识
            jsonObject.put("command", "operateOrder");
            jsonObject.put("sequenceID", "");	//序列号
            jsonObject.put("checkDigit", "");
            //包体
            JSONObject bodyJsonObject = new JSONObject();
            bodyJsonObject.put("orderId", orderId);
            bodyJsonObject.put("userId", userId);
            bodyJsonObject.put("operateType", operateType);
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
