/*
 * Holds a category page response: the usual envelope with a String status, plus a body. The body
 * carries one picture entry, made of a URL, ids and a type, next to a list of second-level
 * categories. Each second-level entry has an int id, a name and its own list of third-level
 * entries, which hold only Strings. Getters and setters only store and return references.
 */
package com.nordetro.client.bean;

import java.util.List;

/**
 * 
 * @类描述：分类二级页面数据
 */
public class CateGoryTwo {
	/**
	 * The status accessors sit ahead of the field declarations; field order has no effect on how
	 * Java resolves them.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	private BodyEntity body;
	private String checkDigit;
	private String command;
	private String status;
	private String sequenceID;

	public void setBody(BodyEntity body) {
		this.body = body;
	}

	public void setCheckDigit(String checkDigit) {
		this.checkDigit = checkDigit;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setSequenceID(String sequenceID) {
		this.sequenceID = sequenceID;
	}

	public BodyEntity getBody() {
		return body;
	}

	public String getCheckDigit() {
		return checkDigit;
	}

	public String getCommand() {
		return command;
	}

	public String getSequenceID() {
		return sequenceID;
	}

	public static class BodyEntity {
		/**
		 * madvType, madvShowId and madvId are ints that default to 0 when never set.
		 */
		private int madvType;
		private int madvShowId;
		private String picUrl;
		private int madvId;
		/**
		 * Null until setClassTwoList is called; each element nests a further list.
		 */
		private List<ClassTwoListEntity> classTwoList;

		public int getMadvType() {
			return madvType;
		}

		public void setMadvType(int madvType) {
			this.madvType = madvType;
		}

		public int getMadvShowId() {
			return madvShowId;
		}

		public void setMadvShowId(int madvShowId) {
			this.madvShowId = madvShowId;
		}

		public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;
		}

		public void setMadvId(int madvId) {
			this.madvId = madvId;
		}

		public void setClassTwoList(List<ClassTwoListEntity> classTwoList) {
			this.classTwoList = classTwoList;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public int getMadvId() {
			return madvId;
		}

		public List<ClassTwoListEntity> getClassTwoList() {
			return classTwoList;
		}

		public static class ClassTwoListEntity {
			/**
			 * An int here, while third-level ids are Strings, so comparing ids across levels needs
			 * a conversion.
			 */
			private int classTwoId;
			private String classTwoName;
			/**
			 * May be null for a second-level entry whose setter was never called.
			 */
			private List<ClassThreeListEntity> classThreeList;

			public void setClassTwoId(int classTwoId) {
				this.classTwoId = classTwoId;
			}

			public void setClassTwoName(String classTwoName) {
				this.classTwoName = classTwoName;
			}

			public void setClassThreeList(
					List<ClassThreeListEntity> classThreeList) {
				this.classThreeList = classThreeList;
			}

			public int getClassTwoId() {
				return classTwoId;
			}

			public String getClassTwoName() {
				return classTwoName;
			}

			public List<ClassThreeListEntity> getClassThreeList() {
				return classThreeList;
			}

			public static class ClassThreeListEntity {
				private String classThreePicUrl;
				private String classThreeId;
				private String classThreeName;

				public void setClassThreeName(String classThreeName) {
					this.classThreeName = classThreeName;
				}

				public void setClassThreePicUrl(String classThreePicUrl) {
					this.classThreePicUrl = classThreePicUrl;
				}

				public void setClassThreeId(String classThreeId) {
					this.classThreeId = classThreeId;
				}

				public String getClassThreeName() {
					return classThreeName;
				}

				public String getClassThreePicUrl() {
					return classThreePicUrl;
				}

				public String getClassThreeId() {
					return classThreeId;
				}
			}
		}
	}
}
