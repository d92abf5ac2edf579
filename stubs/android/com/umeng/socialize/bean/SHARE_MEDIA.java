package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng share's SHARE_MEDIA (the share SDK's list of platforms; Umeng share is a
 * remote service that can't be had here): only the platforms the app names.
 */
public enum SHARE_MEDIA {
	RENREN, DOUBAN
}
