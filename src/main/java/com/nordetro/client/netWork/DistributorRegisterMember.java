/*
 * Submits a member's profile for a distributor to the add-or-update-member endpoint and wraps the
 * reply in a CuncResponse. encoding copies the fields of an AddMember into the body of a
 * single-command JSON array. request posts it through OkHttpClientManager.postSafe and reads a
 * status from each reply element. Status 1 resets the app-wide user id and sends the login
 * notification, as in the other session-bound requests.
 */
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

    /**
     * addMember is dereferenced field by field in encoding, so it must not be null.
     */
    public CuncResponse request(AddMember addMember) throws IOException {
        CuncResponse response = new CuncResponse();
        Response resp2 =  OkHttpClientManager.postSafe(url, encoding(addMember));
        String resp=resp2.body().string();
        response.RespBody = resp;
        try {
            JSONArray tespJo = new JSONArray(resp);
            // RespCode ends up holding the last element's status. An empty reply array leaves it
            // untouched.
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
                    // A missing status is logged, and the remaining elements are still processed.
                    e1.printStackTrace();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return response;
    }

    /**
     * The fields are sent as stored on the AddMember, with no checks here. If one put fails, the
     * fields already added are still sent.
     */
    private String encoding(AddMember addMember){

        JSONObject jsonObject = new JSONObject();

        try {
            //操作标识
            jsonObject.put("command", "doLogin");
            jsonObject.put("sequenceID", "");	//序列号
            jsonObject.put("checkDigit", "");
            //包体

            JSONObject bodyJsonObject = new JSONObject();
            bodyJsonObject.put("addressDetail", addMember.addressDetail);// 详细地址
            bodyJsonObject.put("areaInfo", addMember.areaInfo);// 街道地址
            bodyJsonObject.put("channelType", addMember.channelType);// 渠道号
            bodyJsonObject.put("email", addMember.email);
            // The body key userId is filled from inviteUserId, and the next line sends the
            // AddMember's own userId under addMemberId. Keep this mapping if either field is
            // renamed.
            bodyJsonObject.put("userId", addMember.inviteUserId);
            bodyJsonObject.put("addMemberId", addMember.userId);//会员注册用id
            bodyJsonObject.put("password", addMember.password);
            bodyJsonObject.put("phoneNumber", addMember.phoneNumber);
            bodyJsonObject.put("realName", addMember.realName);
            bodyJsonObject.put("sex", addMember.sex);
            bodyJsonObject.put("userName", addMember.userName);
            bodyJsonObject.put("areaId", addMember.areaId);
            bodyJsonObject.put("cityId", addMember.cityId);

            // The province id closes out the area, city and province trio sent together.
            bodyJsonObject.put("provinceId", addMember.provinceId);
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
