/*
 * Public-field logistics record whose trackList stays null until filled; each Track holds a time
 * string and a place-and-contact string.
 */
package com.nordetro.client.bean;

import java.util.List;

/**
 * 物流详情：物流状态、运单号、承运公司和轨迹（最新的在前）
 */
public class LogisticsDetails {

	/** 物流状态 */
	public String orderType;
	/** 运单编号 */
	public String orderNumber;
	/** 承运来源 */
	public String messageFrom;
	public List<Track> trackList;

	public LogisticsDetails() {
	}

	public static class Track {
		public String trackTime;
		public String trackAddressAndLinkman;

		public Track() {
		}
	}
}
