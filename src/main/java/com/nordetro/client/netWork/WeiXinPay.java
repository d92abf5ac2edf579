/*
 * Sends a payment request for one or more orders and maps the JSON reply onto a WeiXinPayInfo with
 * Gson. encoding joins the order id list into one comma-separated string. It packs that string
 * with the amount, pay type, pay serial number, balance flag, password and sub-pay id into the
 * command/sequenceID/checkDigit/body envelope inside a one-element array. request posts that text,
 * then replaces its result with the Gson mapping of each reply element in turn.
 */
package com.nordetro.client.netWork;

import android.util.Log;

import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.WeiXinPayInfo;
import com.nordetro.client.utils.Utils;
import com.google.gson.Gson;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinPay {
    /**
     * Only the mapping of the last reply element is returned, and an unparsable reply leaves the
     * empty WeiXinPayInfo created up front. If a mapped status is 1, the application's user id is
     * reset to 0 and Utils.sendLoginNotify is called. IOException from the post or the body read
     * reaches the caller.
     */
    public WeiXinPayInfo request(int userId, String payType, String paySn,
                                 String totalFee, List orderIds, int userBalance, String payPassword, String subPayid) throws IOException {
        WeiXinPayInfo response = new WeiXinPayInfo();
        Response resp = OkHttpClientManager.postSafe("http://app.shop.example:9080/cct-shop-web/payController/weixinPayNew.do", encoding(userId, payType, paySn, totalFee, orderIds, userBalance, payPassword, subPayid));
        String resp2 = resp.body().string();
        try {
            JSONArray tespJo = new JSONArray(resp2);
            for (int i = 0; i < tespJo.length(); i++) {
                JSONObject responseJson = tespJo.optJSONObject(i);
                Gson gson = new Gson();
                response = gson.fromJson(responseJson.toString(), WeiXinPayInfo.class);
                if (response.status == 1) {
                    NordeTroApplication.getInstance().setUserId(0);
                    Utils.sendLoginNotify();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    private String encoding(int userId, String payType, String paySn,
                            String totalFee, List<String> orderIds, int userBalance, String payPassword, String subPayid) {
        JSONObject jsonObject = new JSONObject();
        JSONObject bodyJsonObject;
        StringBuffer buffer = new StringBuffer();
        // Every id is followed by a comma, including the last, so ["12","34"] becomes "12,34,". An
        // empty list yields an empty string.
        if (orderIds.size() == 0) {
            buffer.append("");
        } else {
            for (String orderId : orderIds) {
                buffer.append(orderId).append(",");
            }
        }
        try {
            jsonObject.put("command", "weixinPay");
            jsonObject.put("sequenceID", "");
            jsonObject.put("checkDigit", "");
            bodyJsonObject = new JSONObject();
            // userId is an int here, so it is sent as a JSON number.
            bodyJsonObject.put("userId", userId);
            bodyJsonObject.put("payType", payType);
            bodyJsonObject.put("paySn", paySn);
            // totalFee is sent as the caller's string, with no formatting.
            bodyJsonObject.put("totalFee", totalFee);
            //余额 支付
            bodyJsonObject.put("useBalance", userBalance);
            bodyJsonObject.put("payPassword", payPassword);
            bodyJsonObject.put("subPayid", subPayid);
            bodyJsonObject.put("orderIds", buffer.toString());
            // paySystem is fixed to the string "1" for every request.
            bodyJsonObject.put("paySystem", "1");
            jsonObject.put("body", bodyJsonObject);
        } catch (JSONException e) {
            Log.d("appdev", "encoding" + e.toString());
            e.printStackTrace();
        }
        JSONArray input = new JSONArray();
        input.put(jsonObject);
        return input.toString();
    }

}
