package com.nordetro.client.engine;

public interface UpdateServiceInter {
	/**
	 * 下载
	 * @param path
	 * @param verCode
	 */
	void down(String path, String verCode);
}
