/*
 * Rating for one goods item; the score starts at 3 and the text starts empty, not null.
 */
package com.nordetro.client.bean;

public class AppraiseInfo {

	public int goodsId;
	public int appraiseValue = 3;
	public String content = "";
}
