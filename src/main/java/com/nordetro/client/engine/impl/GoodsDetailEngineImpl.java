/*
 * Loads goods details from the server or from a bundled asset, mapping the first object of a JSON
 * array reply onto GoodsDetail with fastjson. getGoodsDetail posts the goods and member ids
 * through the shared OkHttpClientManager. It returns null on a null response, an empty body, a
 * non-zero status or an I/O error. test reads the goodsInfo asset through inputStream2String and
 * maps it without a status check.
 */
package com.nordetro.client.engine.impl;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.bean.GoodsDetail;
import com.nordetro.client.engine.GoodsDetailEngine;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class GoodsDetailEngineImpl implements GoodsDetailEngine {

	@Override
	public GoodsDetail getGoodsDetail(String goodsId, String memberId) {
		GoodsDetail goodsDetail = null;
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("goodsId", goodsId);
		// The member id travels under the key userId.
		params.put("userId", memberId);
		try {
			Response response = OkHttpClientManager.getInstance().getPostDelegate().postSafe("http://app.shop.example:9080/cct-shop-web/v1_1_3/goodsController/getGoodsDetail.do", "getGoodsDetail", params);
			// A null response skips parsing, so the method returns null.
			if (response != null) {
				String jsonString = response.body().string();
				if (!TextUtils.isEmpty(jsonString)) {
					JSONArray ja = JSON.parseArray(jsonString);
					// Only the first array element is read; its status decides whether the whole
					// element is mapped onto GoodsDetail.
					JSONObject jo = ja.getJSONObject(0);
					if (jo.getIntValue("status") == 0) {
						goodsDetail = JSONObject.parseObject(jo.toJSONString(), GoodsDetail.class);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return goodsDetail;
	}

	@Override
	public GoodsDetail test(Context context) {
		String str = null;
		try {
			InputStream in = context.getAssets().open("goodsInfo");
			str = inputStream2String(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		JSONArray ja = JSON.parseArray(str);
		JSONObject jo = ja.getJSONObject(0);
		GoodsDetail goodsDetail = JSONObject.parseObject(jo.toJSONString(), GoodsDetail.class);
		return goodsDetail;
	}

	/**
	 * Gathers every byte before decoding as UTF-8. This way a multi-byte character split across
	 * two 1 KB reads still decodes correctly.
	 */
	public String inputStream2String(InputStream in) throws IOException {
		byte[] buf=new byte[1024];
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		int i=0;
		while((i=in.read(buf))!=-1){
		   baos.write(buf,0,i);
		}
		String str=baos.toString("UTF-8");
		return str;
	}
}
