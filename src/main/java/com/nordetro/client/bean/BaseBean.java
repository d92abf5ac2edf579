/*
 * Shared response header that the response beans extend, each adding its own body.
 */
package com.nordetro.client.bean;

/**
 * 回包的公共部分：status为0表示成功（解析前为-1），msg为提示
 */
public class BaseBean {
	public int status = -1;
	public String msg;

	public BaseBean() {
	}
}
