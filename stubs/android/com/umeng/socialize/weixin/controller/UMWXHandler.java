package com.umeng.socialize.weixin.controller;

import android.content.Context;

/**
 * Stand-in for Umeng share's UMWXHandler (the WeChat and Moments entries of the share panel; Umeng
 * share and WeChat are remote services that can't be had here): it keeps the app id and secret,
 * the link, the title, Moments or not, and whether it was added.
 */
public class UMWXHandler {
	private final String appId;
	private final String appSecret;
	private String targetUrl;
	private String title;
	private boolean toCircle;
	private boolean added;

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void addToSocialSDK() {
		added = true;
	}
}
