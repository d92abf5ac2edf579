/*
 * Plain serializable record of a member's id, names, mobile, leave message, type code and a
 * boolean flag, all public fields with no behaviour.
 */
package com.nordetro.client.bean;

import java.io.Serializable;

public class Member implements Serializable {

	public int memberId;

	public String memberName;

	public String memberLeaveMessage;

	public String memberMobile;

	public String nickName;

	public int memberType;

	public boolean flag;

}
