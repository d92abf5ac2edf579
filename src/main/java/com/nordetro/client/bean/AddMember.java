/*
 * Plain Serializable record of a member being added, with account, identity, contact and address
 * fields that are all public and set directly.
 */
package com.nordetro.client.bean;

import java.io.Serializable;

public class AddMember implements Serializable {
	public String userName;
	public String realName;
	public int sex;
	public String idNumber;
	public String password;
	public String email;
	/**
	 * Defaults to 2, and userId to -1, unless the caller assigns them.
	 */
	public int channelType=2;
	public int inviteUserId;
	public String phoneNumber;
	public String provinceId;
	public String cityId;
	public String areaId;
	public String areaInfo;
	public String addressDetail;
	public int userId=-1;
	public String idcardImg1;
	public String idcardImg2;

}
