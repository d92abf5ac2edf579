/*
 * Data holder for a store's category list: status and msg as strings, plus a body whose entries
 * carry a class id, a class name and an int goods count, each through a getter and setter.
 */
package com.nordetro.client.bean;

import java.util.List;

/**
 * 店铺分类（接口字段为calssOneList）
 */
public class StoreCategory {
	private BodyEntity body;
	private String status;
	private String msg;

	public BodyEntity getBody() {
		return body;
	}

	public void setBody(BodyEntity body) {
		this.body = body;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public static class BodyEntity {
		/**
		 * Stays null until set; the getter returns the stored list itself, not a copy.
		 */
		private List<CalssOneListEntity> calssOneList;

		public List<CalssOneListEntity> getCalssOneList() {
			return calssOneList;
		}

		public void setCalssOneList(List<CalssOneListEntity> calssOneList) {
			this.calssOneList = calssOneList;
		}

		/**
		 * classId is kept as text while goodsCount is an int, so ids need no parsing but counts
		 * arrive numeric.
		 */
		public static class CalssOneListEntity {
			private String classId;
			private String className;
			private int goodsCount;

			public String getClassId() {
				return classId;
			}

			public void setClassId(String classId) {
				this.classId = classId;
			}

			public String getClassName() {
				return className;
			}

			public void setClassName(String className) {
				this.className = className;
			}

			public int getGoodsCount() {
				return goodsCount;
			}

			public void setGoodsCount(int goodsCount) {
				this.goodsCount = goodsCount;
			}
		}
	}
}
