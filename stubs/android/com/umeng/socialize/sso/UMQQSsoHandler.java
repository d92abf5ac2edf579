package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for Umeng share's UMQQSsoHandler (the QQ entry of the share panel; Umeng share and QQ are
 * remote services that can't be had here): it keeps the app id and key, the link and whether it
 * was added.
 */
public class UMQQSsoHandler {
	private final String appId;
	private final String appKey;
	private String targetUrl;
	private boolean added;

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void addToSocialSDK() {
		added = true;
	}
}
