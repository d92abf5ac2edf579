/*
 * Response for the first-level category page: status and msg as strings, plus a body whose list
 * gives each category's numeric id and name. Callers go through getBody, then getClassOneList,
 * then each entry's getters, and every level is null until its setter runs.
 */
package com.nordetro.client.bean;

import java.util.List;

/**
 * 
 * @类描述：分类一级页面数据
 */
public class CateGoryType {
	private BodyEntity body;
	/**
	 * Kept as a String here, unlike the int status in BaseBean.
	 */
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
		private List<ClassOneListEntity> classOneList;

		public List<ClassOneListEntity> getClassOneList() {
			return classOneList;
		}

		public void setClassOneList(List<ClassOneListEntity> classOneList) {
			this.classOneList = classOneList;
		}

		public static class ClassOneListEntity {
			private int classOneId;
			private String classOneName;

			public int getClassOneId() {
				return classOneId;
			}

			public void setClassOneId(int classOneId) {
				this.classOneId = classOneId;
			}

			public String getClassOneName() {
				return classOneName;
			}

			public void setClassOneName(String classOneName) {
				this.classOneName = classOneName;
			}
		}
	}
}
