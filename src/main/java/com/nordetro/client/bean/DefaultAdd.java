/*
 * Default address response with its own int status and msg instead of extending BaseBean. The body
 * holds the address id, recipient name, phone and full address, each read and set through plain
 * accessors.
 */
package com.nordetro.client.bean;

/**
 * 默认收货地址回包
 */
public class DefaultAdd {
	private int status;
	private String msg;
	/**
	 * Null until setBody is called, so check getBody before reading any address field.
	 */
	private BodyEntity body;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public BodyEntity getBody() {
		return body;
	}

	public void setBody(BodyEntity body) {
		this.body = body;
	}

	public static class BodyEntity {
		private int addressId;
		private String shippingName;
		/**
		 * Kept as a String, so leading zeros or a plus sign are preserved.
		 */
		private String phoneNumber;
		// 完整地址
		private String address;

		public int getAddressId() {
			return addressId;
		}

		public void setAddressId(int addressId) {
			this.addressId = addressId;
		}

		public String getShippingName() {
			return shippingName;
		}

		public void setShippingName(String shippingName) {
			this.shippingName = shippingName;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}
	}
}
