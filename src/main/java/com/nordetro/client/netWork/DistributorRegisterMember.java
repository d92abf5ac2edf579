package com.nordetro.client.netWork;

import android.util.Log;

import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.AddMember;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistributorRegisterMember {

    public DistributorRegisterMember() {}

    String url = "http://app.nordetro.com:9080/cct-shop-web/distributorController/addOrUpdateDistributorMember.do";

    public CuncResponse request(AddMember addMember) throws IOException {
        CuncResponse response = new CuncResponse();
        Response resp2 =  OkHttpClientManager.postSafe(url, encoding(addMember));
        String resp=resp2.body().string();
        response.RespBody = resp;
        try {
            JSONArray tespJo = new JSONArray(resp);
            for (int i = 0; i < tespJo.length(); i++) {
                JSONObject object = tespJo.optJSONObject(i);
                try {
                    response.RespCode = object.getInt("status");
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

    private String encoding(AddMember ga){

        JSONObject jsonObject = new JSONObject();

        try {
            //操作标识
            jsonObject.put("command", "doLogin");
            jsonObject.put("sequenceID", "");	//序列号
            jsonObject.put("checkDigit", "");
            //包体

            JSONObject bodyJsonObject = new JSONObject();
            bodyJsonObject.put("addressDetail", ga.addressDetail);// 详细地址
            bodyJsonObject.put("areaInfo", ga.areaInfo);// 街道地址
            bodyJsonObject.put("channelType", ga.channelType);// 渠道号
            bodyJsonObject.put("email", ga.email);
            bodyJsonObject.put("userId", ga.inviteUserId);
            bodyJsonObject.put("addMemberId", ga.userId);//会员注册用id
            bodyJsonObject.put("password", ga.password);
            bodyJsonObject.put("phoneNumber", ga.phoneNumber);
            bodyJsonObject.put("realName", ga.realName);
            bodyJsonObject.put("sex", ga.sex);
            bodyJsonObject.put("userName", ga.userName);
            bodyJsonObject.put("areaId", ga.areaId);
            bodyJsonObject.put("cityId", ga.cityId);

            bodyJsonObject.put("provinceId", ga.provinceId);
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
