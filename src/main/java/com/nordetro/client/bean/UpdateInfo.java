/*
 * Extends BaseBean with a body holding latest version, download path and update type.
 */
package com.nordetro.client.bean;

/**
 * 版本升级信息
 */
public class UpdateInfo extends BaseBean {
	public Body body;

	public static class Body {
		//服务器上的最新版本号
		public String version;
		//apk下载地址
		public String updatePath;
		//2强制升级
		public int updateType;
	}
}
