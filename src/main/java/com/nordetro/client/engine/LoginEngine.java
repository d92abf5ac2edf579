/*
 * Contract that turns a User into a UserInfo through login.
 */
package com.nordetro.client.engine;

import com.nordetro.client.bean.User;
import com.nordetro.client.bean.UserInfo;

public interface LoginEngine {
	/**
	 * 登陆的接口
	 * @param user
	 * @return
	 */
	public UserInfo login(User user);
}
