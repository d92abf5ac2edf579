/*
 * Contract for getting goods details by goods and member id, plus a test loader that takes a
 * Context.
 */
package com.nordetro.client.engine;

import android.content.Context;

import com.nordetro.client.bean.GoodsDetail;

public interface GoodsDetailEngine {
	public GoodsDetail getGoodsDetail(String goodsId,String memberId);
	
	public GoodsDetail test(Context context);
}
