/*
 * Public-field record of a user's account data. Balances are kept as Strings, so no arithmetic or
 * rounding happens here, while counts and codes such as zhihuiBean and setPayPwd are ints.
 */
package com.nordetro.client.bean;

public class MemberInfo {

	public int userId;

	public int userType;

	public int zhihuiBean;

	public String userName;

	public String phoneNum;

	public String userBalance;

	public String freezeBalance;

	public int codeNum;
	
	public int setPayPwd;
	
	//昵称
	public String nickName;
	//头像地址
	public String userHeadUrl;
	//地址
	public String address;
	//地址Id
	public int addressId;
	//性别
	public int sex;
	//生日
	public String birthday;

}
