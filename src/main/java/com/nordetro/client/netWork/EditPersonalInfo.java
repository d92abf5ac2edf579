/*
 * Updates a user's profile by posting a nickname, sex, age and user id, plus a head picture read
 * from a local file and sent as a hexadecimal string. request reads the file through bit2String,
 * which calls getBytes then byte2hex, and builds the command with encoding. It posts the result
 * through OkHttpClientManager.postSafe and reads a status from each reply element. Status 1 resets
 * the app-wide user id and sends the login notification.
 */
package com.nordetro.client.netWork;

import android.util.Log;

import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPersonalInfo extends NetWok{
    public EditPersonalInfo() {
    }

    String url = "http://app.nordetro.com:9080/cct-shop-web/memberController/editPersonalInfo.do";


    /**
     * picPath must not be null: new File(null) throws NullPointerException, which the catches in
     * getBytes do not cover.
     */
    public CuncResponse request(String picPath,String nickname,int sex,String age,int userId) throws IOException {


        CuncResponse response = new CuncResponse();

        // The file is read and hex-encoded on the calling thread before the post, so large
        // pictures add to the request time.
        Response resp2=OkHttpClientManager.postSafe(url,encoding(bit2String(picPath), nickname, sex, age, userId));
        String resp=resp2.body().string();
        response.RespBody = resp;
        try {
            JSONArray tespJo = new JSONArray(resp);

            // The last element's status is the one returned.
            for (int i = 0; i < tespJo.length(); i++) {
                JSONObject object = tespJo.optJSONObject(i);
                try {
                    response.RespCode = object.getInt("status");

                    if(response.RespCode == 1){
                        NordeTroApplication.getInstance().setUserId(0);

                        Utils.sendLoginNotify();
                    }
                } catch (JSONException e1) {

                    e1.printStackTrace();
                }

            }
        } catch (JSONException e) {
            // Malformed JSON is logged at error level, and RespBody still holds the raw text.
            Log.e("afei","JSONException"+e.toString());

            e.printStackTrace();
        }


        return response;
    }

    /**
     * Chains getBytes and byte2hex. An unreadable file gives null bytes, which become an empty
     * string, so the request is still sent.
     */
    private String bit2String(String picPath) {
        byte[]picBytes=getBytes(picPath);
        // 转十六进制字符串
        return byte2hex(picBytes);
    }
    /**
     * Reads the whole file into memory in 1000-byte chunks. Returns null if opening or reading
     * fails.
     */
    public static  byte[] getBytes(String filePath) {
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            // read returns -1 only at end of file. Each chunk writes only the n bytes actually
            // read, so a final partial chunk adds no stale bytes.
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            // The buffer is taken after close. ByteArrayOutputStream still returns its contents
            // after close.
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }


    //字节数组转十六进制字符串
    public static String byte2hex(byte[] b) {
        // A null input yields an empty string rather than throwing.
        if (b == null) {
            return "";

        } else {
            // The output has exactly two characters per input byte, so a 100 KB picture becomes
            // about 200 KB of text.
            StringBuffer sb = new StringBuffer();
            for (int n = 0; n < b.length; n++) {
                // Masking with 0xFF turns a signed byte into the range 0–255. For example, byte -1
                // becomes 255, which gives "ff".
                String stmp = java.lang.Integer.toHexString(b[n] & 0xFF);
                // Single-digit results are zero-padded. For example, byte 10 gives "a", which
                // becomes "0a", so every byte stays two characters wide.
                sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
            }
            return sb.toString();
        }
    }

    /**
     * age is sent as a string while sex and userId are sent as integers.
     */
    private String encoding(String headPic,String nickname,int sex,String age,int userId) {

        JSONObject jsonObject = new JSONObject();

        try {
            // 操作标识
            jsonObject.put("command", "editPersonalInfo");
            jsonObject.put("sequenceID", "");// 序列号
            jsonObject.put("checkDigit", "");
            // 包体

            JSONObject bodyJsonObject = new JSONObject();
            bodyJsonObject.put("headPic", headPic);// 十六进制
            bodyJsonObject.put("nickname", nickname);// 昵称
            bodyJsonObject.put("userId", userId);
            bodyJsonObject.put("sex", sex);
            bodyJsonObject.put("age", age);//年龄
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
