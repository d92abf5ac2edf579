/*
 * Settles the cart: posts per-store goods and a delivery address, and returns the raw reply with
 * its status code. encoding flattens the cart into an orderList, and request sends it and reads
 * "status" from each reply element. getSettlement later turns RespBody into a SettlementBean using
 * fastjson. No status value triggers the login reset here.
 */
package com.nordetro.client.netWork;

import com.alibaba.fastjson.JSON;
import com.nordetro.client.bean.CartGoodsInfo;
import com.nordetro.client.bean.SettlementBean;
import com.nordetro.client.utils.LogUtils;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品结算
 */
public class Settlement {
    String url = "http://app.shop.example:9080/cct-shop-web/cartController/orderSettlement.do";

    public CuncResponse request(List<CartGoodsInfo> goodsList, int addressId, int userId)
            throws IOException {
        CuncResponse response = new CuncResponse();
        Response r = OkHttpClientManager.postSafe(url, encoding(goodsList, addressId, userId));
        String resp = r.body().string();
        // RespBody keeps the whole reply array text, which is the input getSettlement expects.
        response.RespBody = resp;
        try {
            JSONArray tespJo = new JSONArray(resp);
            for (int i = 0; i < tespJo.length(); i++) {
                JSONObject object = tespJo.optJSONObject(i);
                // A missing status is ignored silently, and RespCode keeps its earlier value.
                try {
                    int respCode = object.getInt("status");
                    response.RespCode = respCode;
                } catch (JSONException e) {
                }
            }
        } catch (JSONException e) {

        }
        return response;
    }

    private String encoding(List<CartGoodsInfo> goodsList, int addressId, int userId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("command", "orderSettlement");
            jsonObject.put("sequenceID", "");
            jsonObject.put("checkDigit", "");
            JSONObject bodyJsonObject = new JSONObject();
            JSONArray settleArray = new JSONArray();
            // Every OrderListe of every cart entry becomes one orderList element, so two cart
            // entries with 1 and 2 store orders send 3 elements.
            for (int i = 0; i < goodsList.size(); i++) {
                for (CartGoodsInfo.OrderListe order : goodsList.get(i).getOrderListes()) {
                    JSONObject goodsinfo = new JSONObject();
                    goodsinfo.put("storeId", order.getStoreId());
                    goodsinfo.put("shippingType", order.getShippingType());
                    JSONArray goodsArray = new JSONArray();
                    for (CartGoodsInfo.OrderListe.GoodsListe goods : order.getGoodsListes()) {
                        // put returns the same JSONObject, so the chain builds one {goodsId,
                        // goodsCount} entry per good.
                        goodsArray.put(new JSONObject().put("goodsId", goods.getGoodsId())
                                .put("goodsCount", goods.getGoodsCount()));
                    }
                    goodsinfo.put("goodsList", goodsArray);
                    settleArray.put(goodsinfo);
                }
            }
            bodyJsonObject.put("orderList", settleArray);
            bodyJsonObject.put("addressId", addressId);
            bodyJsonObject.put("userId", userId);
            jsonObject.put("body", bodyJsonObject);
        } catch (JSONException e) {

        }
        JSONArray commandsArray = new JSONArray();
        commandsArray.put(jsonObject);
        return commandsArray.toString();
    }
    /**
     * 解析body
     */
    public SettlementBean getSettlement(String body) {
        // Logs the full body before parsing.
        LogUtils.info(Settlement.class, body);
        // Expects a JSON array as text and maps only its first element; later elements are
        // ignored, and an empty array has no element 0 to read.
        com.alibaba.fastjson.JSONArray array = com.alibaba.fastjson.JSONArray.parseArray(body);
        com.alibaba.fastjson.JSONObject jsonObject = array.getJSONObject(0);
        return JSON.parseObject(jsonObject.toJSONString(), SettlementBean.class);
    }
}
