package com.umeng.socialize.sso;

/**
 * Stand-in for Umeng share's SmsHandler (the SMS entry of the share panel; Umeng share is a remote
 * service that can't be had here): it keeps whether it was added.
 */
public class SmsHandler {
	private boolean added;

	public void addToSocialSDK() {
		added = true;
	}
}
