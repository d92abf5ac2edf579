/*
 * Contract for getting home-page data, plus a test loader that takes a Context.
 */
package com.nordetro.client.engine;

import android.content.Context;

import com.nordetro.client.bean.HomeInfo;

public interface HomeEngine {
	public HomeInfo getHomeInfo();
	
	public HomeInfo test(Context context);
}
