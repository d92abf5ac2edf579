/*
 * Holds an order's type, number and source plus a tracking list of time and location-with-contact
 * entries.
 */
package com.nordetro.client.bean;

import java.util.List;

/**
 * 批发订单的物流详情
 */
public class WholesaleLogisticsDetails {
	public String orderType;
	public String orderNumber;
	public String messageFrom;
	public List<Track> trackList;

	public static class Track {
		public String trackTime;
		public String trackAddressAndLinkman;
	}
}
