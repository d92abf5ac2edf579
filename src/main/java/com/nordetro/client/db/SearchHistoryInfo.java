/*
 * Holds one search history entry: text, tag, type and an int time, all set by the constructor.
 */
package com.nordetro.client.db;

/**
 * 搜索历史：tag 1商品/2店铺，type 2批发
 */
public class SearchHistoryInfo {
	public String content;
	public int tag;
	public int type;
	public int time;

	public SearchHistoryInfo(String content, int tag, int type, int time) {
		this.content = content;
		this.tag = tag;
		this.type = type;
		this.time = time;
	}
}
