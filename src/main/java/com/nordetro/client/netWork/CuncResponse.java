/*
 * Mutable result holder that request classes fill in and return.
 */
package com.nordetro.client.netWork;

/**
 * 请求结果：RespCode为回包的status（回包解析前为-1），RespBody为回包内容，errorMsg为失败时的提示
 */
public class CuncResponse {
	public int RespCode = -1;
	public String RespBody;
	public String errorMsg;
}
