/*
 * Supplies home-page data. getHomeInfo returns null, while test reads the homeinfo asset, decodes
 * it as UTF-8 and maps the first object of its JSON array onto HomeInfo.
 */
package com.nordetro.client.engine.impl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.bean.HomeInfo;
import com.nordetro.client.engine.HomeEngine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HomeEngineImpl implements HomeEngine {

	@Override
	public HomeInfo getHomeInfo() {
		return null;
	}

	@Override
	public HomeInfo test(Context context) {
		
		String str = null;
		try {			
			InputStream in = context.getAssets().open("homeinfo");
			str = inputStream2String(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Unlike a server reply in GoodsDetailEngineImpl, the asset's first element is mapped
		// without checking any status field.
		JSONArray ja = JSON.parseArray(str);
		JSONObject jo = ja.getJSONObject(0);
		HomeInfo homeInfo = JSONObject.parseObject(jo.toJSONString(), HomeInfo.class);
		
		return homeInfo;
	}

	/**
	 * Same copy as in GoodsDetailEngineImpl: bytes are gathered in 1 KB reads and decoded as UTF-8
	 * once at the end.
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
