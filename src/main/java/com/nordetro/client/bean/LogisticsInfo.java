/*
 * Latest-track response extending BaseBean, adding a body reached through getBody whose two
 * strings give the track time and the place-and-contact text.
 */
package com.nordetro.client.bean;

/**
 * 订单的最新一条物流轨迹（doGetLastLogistics）
 */
public class LogisticsInfo extends BaseBean {

	/**
	 * Null until setBody runs, so check it before reading.
	 */
	private BodyEntity body;

	public BodyEntity getBody() {
		return body;
	}

	public void setBody(BodyEntity body) {
		this.body = body;
	}

	public static class BodyEntity {
		private String trackAddressAndLinkman;
		private String trackTime;

		public String getTrackAddressAndLinkman() {
			return trackAddressAndLinkman;
		}

		public void setTrackAddressAndLinkman(String trackAddressAndLinkman) {
			this.trackAddressAndLinkman = trackAddressAndLinkman;
		}

		public String getTrackTime() {
			return trackTime;
		}

		public void setTrackTime(String trackTime) {
			this.trackTime = trackTime;
		}
	}
}
