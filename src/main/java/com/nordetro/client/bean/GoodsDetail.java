/*
 * Holds a product detail response: the envelope with a String status and a success flag, plus a
 * body. The body holds the product's text fields, pictures, suggested goods, promotions, comments
 * and specification maps. The specification data lives in TreeMaps, so iteration yields keys in
 * sorted order rather than insertion order. Nested classes model a suggested goods item, a
 * comment, a promotion and a name/value pair. Each getter returns the stored reference, so changes
 * made through it show up in this object.
 */
package com.nordetro.client.bean;

import java.util.List;
import java.util.TreeMap;

public class GoodsDetail {
	private String command;
	private String sequenceID;
	private String checkDigit;
	private BodyEntity body;
	private String status;
	private boolean successful;

	public void setCommand(String command) {
		this.command = command;
	}

	public void setSequenceID(String sequenceID) {
		this.sequenceID = sequenceID;
	}

	public void setCheckDigit(String checkDigit) {
		this.checkDigit = checkDigit;
	}

	public void setBody(BodyEntity body) {
		this.body = body;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public String getCommand() {
		return command;
	}

	public String getSequenceID() {
		return sequenceID;
	}

	public String getCheckDigit() {
		return checkDigit;
	}

	public BodyEntity getBody() {
		return body;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * The boolean is read through a get-prefixed name here, where CartList uses isSuccessful.
	 */
	public boolean getSuccessful() {
		return successful;
	}

	public static class BodyEntity {
		public String getGoodsUrl() {
			return goodsUrl;
		}

		public void setGoodsUrl(String goodsUrl) {
			this.goodsUrl = goodsUrl;
		}

		public String getGoodsName() {
			return goodsName;
		}

		public void setGoodsName(String goodsName) {
			this.goodsName = goodsName;
		}

		/**
		 * The favourite flag is kept as a String, not a boolean, so callers compare text.
		 */
		public String getIsFavorites() {
			return isFavorites;
		}

		public void setIsFavorites(String isFavorites) {
			this.isFavorites = isFavorites;
		}

		private String goodsId;
		private String goodsJingle;
		private String goodsBody;
		private String commentMessage;
		private String goodsImage;
		private String goodsUrl;
		/**
		 * Price is kept as a String, unlike the double goodsPrice in CartList.
		 */
		private String price;
		private String servicePhone;
		private String notice;
		private String isFavorites;
		private String storeId;
		private String goodsName;
		private List<String> goodsPicUrlList;
		/**
		 * These entries hold an int goodsId, while this body's own goodsId is a String.
		 */
		private List<YourLikesEntity> yourLikes;
		private List<Promotion> salesPromotionList;// 促销
		private List<CommentListEntity> commentList;
		/**
		 * String keys sort lexicographically in a TreeMap, so "10" comes before "2"; the maps
		 * below use Integer keys and sort numerically.
		 */
		private TreeMap<String, String> specList;  // 选中的规格key-value
		/**
		 * Integer keys iterate in ascending numeric order, for example 1, 2, 10.
		 */
		private TreeMap<Integer, String> goodsSpecKey;  // 规格key
		/**
		 * The outer and inner maps are both sorted by Integer key. Inner maps are held by
		 * reference, so editing one fetched through the getter alters this object.
		 */
		private TreeMap<Integer, TreeMap<Integer, String>> goodsSpecValue;  //规格值
		/**
		 * Another Integer-keyed map, also iterated in ascending key order.
		 */
		private TreeMap<Integer, String> goodsSpec;
		
		
		public String getGoodsId() {
			return goodsId;
		}

		public void setGoodsId(String goodsId) {
			this.goodsId = goodsId;
		}

		public void setGoodsJingle(String goodsJingle) {
			this.goodsJingle = goodsJingle;
		}

		public void setGoodsBody(String goodsBody) {
			this.goodsBody = goodsBody;
		}

		public void setCommentMessage(String commentMessage) {
			this.commentMessage = commentMessage;
		}

		public void setGoodsImage(String goodsImage) {
			this.goodsImage = goodsImage;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public void setServicePhone(String servicePhone) {
			this.servicePhone = servicePhone;
		}

		public void setNotice(String notice) {
			this.notice = notice;
		}

		public void setStoreId(String storeId) {
			this.storeId = storeId;
		}

		public void setGoodsPicUrlList(List<String> goodsPicUrlList) {
			this.goodsPicUrlList = goodsPicUrlList;
		}

		public void setYourLikes(List<YourLikesEntity> yourLikes) {
			this.yourLikes = yourLikes;
		}

		public void setSalesPromotionList(List<Promotion>  salesPromotionList) {
			this.salesPromotionList = salesPromotionList;
		}

		public void setCommentList(List<CommentListEntity> commentList) {
			this.commentList = commentList;
		}

		public TreeMap<Integer, String> getGoodsSpec() {
			return goodsSpec;
		}

		public void setGoodsSpec(TreeMap<Integer, String> goodsSpec) {
			this.goodsSpec = goodsSpec;
		}

		public TreeMap<String, String> getSpecList() {
			return specList;
		}

		public void setSpecList(TreeMap<String, String> specList) {
			this.specList = specList;
		}

		public TreeMap<Integer, String> getGoodsSpecKey() {
			return goodsSpecKey;
		}

		public void setGoodsSpecKey(TreeMap<Integer, String> goodsSpecKey) {
			this.goodsSpecKey = goodsSpecKey;
		}

		public TreeMap<Integer, TreeMap<Integer, String>> getGoodsSpecValue() {
			return goodsSpecValue;
		}

		public void setGoodsSpecValue(
				TreeMap<Integer, TreeMap<Integer, String>> goodsSpecValue) {
			this.goodsSpecValue = goodsSpecValue;
		}

		public String getGoodsJingle() {
			return goodsJingle;
		}

		public String getGoodsBody() {
			return goodsBody;
		}

		public String getCommentMessage() {
			return commentMessage;
		}

		public String getGoodsImage() {
			return goodsImage;
		}

		public String getPrice() {
			return price;
		}

		public String getServicePhone() {
			return servicePhone;
		}

		public String getNotice() {
			return notice;
		}

		public String getStoreId() {
			return storeId;
		}

		public List<String> getGoodsPicUrlList() {
			return goodsPicUrlList;
		}

		public List<YourLikesEntity> getYourLikes() {
			return yourLikes;
		}

		public List<Promotion> getSalesPromotionList() {
			return salesPromotionList;
		}

		public List<CommentListEntity> getCommentList() {
			return commentList;
		}

		public static class YourLikesEntity {
			private int goodsId;
			private String goodsPrice;
			private String goodsPicUrl;
			private String goodsName;

			public void setGoodsId(int goodsId) {
				this.goodsId = goodsId;
			}

			public void setGoodsPrice(String goodsPrice) {
				this.goodsPrice = goodsPrice;
			}

			public void setGoodsPicUrl(String goodsPicUrl) {
				this.goodsPicUrl = goodsPicUrl;
			}

			public void setGoodsName(String goodsName) {
				this.goodsName = goodsName;
			}

			public int getGoodsId() {
				return goodsId;
			}

			public String getGoodsPrice() {
				return goodsPrice;
			}

			public String getGoodsPicUrl() {
				return goodsPicUrl;
			}

			public String getGoodsName() {
				return goodsName;
			}
		}

		public static class CommentListEntity {
			/**
			 * The time is kept as a String; nothing here parses it.
			 */
			private String gevalAddtime;
			/**
			 * An int score that defaults to 0 when never set.
			 */
			private int gevalScores;
			private String gevalContent;
			private String gevalFrommembername;
			/**
			 * Image URLs for this comment; null when none were set.
			 */
			private List<String> gevalImage;

			public void setGevalAddtime(String gevalAddtime) {
				this.gevalAddtime = gevalAddtime;
			}

			public void setGevalScores(int gevalScores) {
				this.gevalScores = gevalScores;
			}

			public void setGevalContent(String gevalContent) {
				this.gevalContent = gevalContent;
			}

			public void setGevalFrommembername(String gevalFrommembername) {
				this.gevalFrommembername = gevalFrommembername;
			}

			public void setGevalImage(List<String> gevalImage) {
				this.gevalImage = gevalImage;
			}

			public String getGevalAddtime() {
				return gevalAddtime;
			}

			public int getGevalScores() {
				return gevalScores;
			}

			public String getGevalContent() {
				return gevalContent;
			}

			public String getGevalFrommembername() {
				return gevalFrommembername;
			}

			public List<String> getGevalImage() {
				return gevalImage;
			}
		}

		public static class Promotion {
			/**
			 * Promotion exposes its three fields publicly with no accessors, so they are read and
			 * written directly.
			 */
			public String promotionName;
			public String promotionPic;
			public String promotionContent;
		  

		}

		/**
		 * A name/value pair of Strings with plain accessors.
		 */
		public static class GoodsCustomEntity {
			public void setValue(String value) {
				this.value = value;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getValue() {
				return value;
			}

			public String getName() {
				return name;
			}

			private String name;
			private String value;
		}
	}
}
