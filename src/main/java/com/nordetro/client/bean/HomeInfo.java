/*
 * Response for the home page: string status and msg, plus a body with two web page addresses, a
 * banner list, a surprise section and one full-width advertisement. The surprise section holds two
 * lists: goods entries with id, picture, name and price, and banner entries with only id and
 * picture. Banner and advertisement entries each pair an image with a content type and a content
 * id. Every object is reached through getters from getBody downward, and each reference stays null
 * until its setter runs.
 */
package com.nordetro.client.bean;

import java.util.List;

/**
 * 首页数据：轮播图、精选与街区的H5地址、惊喜商品和通栏广告
 */
public class HomeInfo {
	/**
	 * A String here, so success checks compare text, unlike the int status in BaseBean.
	 */
	private String status;
	private String msg;
	private BodyEntity body;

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

	public BodyEntity getBody() {
		return body;
	}

	public void setBody(BodyEntity body) {
		this.body = body;
	}

	public static class BodyEntity {
		//精选H5地址
		private String selectUrl;
		//街区H5地址
		private String streetUrl;
		/**
		 * Null until setBannerList runs; the getter hands out the stored list itself, so changes
		 * made through it affect this bean.
		 */
		private List<BannerListEntity> bannerList;
		/**
		 * Not a list despite its name: a single object wrapping the surprise goods and banner
		 * lists.
		 */
		private SurpriseListEntity surpriseList;
		private CommonAdvEntity commonAdv;

		public String getSelectUrl() {
			return selectUrl;
		}

		public void setSelectUrl(String selectUrl) {
			this.selectUrl = selectUrl;
		}

		public String getStreetUrl() {
			return streetUrl;
		}

		public void setStreetUrl(String streetUrl) {
			this.streetUrl = streetUrl;
		}

		public List<BannerListEntity> getBannerList() {
			return bannerList;
		}

		public void setBannerList(List<BannerListEntity> bannerList) {
			this.bannerList = bannerList;
		}

		public SurpriseListEntity getSurpriseList() {
			return surpriseList;
		}

		public void setSurpriseList(SurpriseListEntity surpriseList) {
			this.surpriseList = surpriseList;
		}

		public CommonAdvEntity getCommonAdv() {
			return commonAdv;
		}

		public void setCommonAdv(CommonAdvEntity commonAdv) {
			this.commonAdv = commonAdv;
		}

		/**
		 * 轮播图：类型goods打开商品详情，store打开店铺
		 */
		public static class BannerListEntity {
			private String madvImageUrl;
			private String madvContentType;
			/**
			 * The content id is a String, although surprise entries use int ids, so convert it
			 * before using it as a number.
			 */
			private String madvContentId;

			public String getMadvImageUrl() {
				return madvImageUrl;
			}

			public void setMadvImageUrl(String madvImageUrl) {
				this.madvImageUrl = madvImageUrl;
			}

			public String getMadvContentType() {
				return madvContentType;
			}

			public void setMadvContentType(String madvContentType) {
				this.madvContentType = madvContentType;
			}

			public String getMadvContentId() {
				return madvContentId;
			}

			public void setMadvContentId(String madvContentId) {
				this.madvContentId = madvContentId;
			}
		}

		public static class SurpriseListEntity {
			private List<SurpriseGoodsListEntity> surpriseGoodsList;
			private List<SurpriseBannerListEntity> surpriseBannerList;

			public List<SurpriseGoodsListEntity> getSurpriseGoodsList() {
				return surpriseGoodsList;
			}

			public void setSurpriseGoodsList(List<SurpriseGoodsListEntity> surpriseGoodsList) {
				this.surpriseGoodsList = surpriseGoodsList;
			}

			public List<SurpriseBannerListEntity> getSurpriseBannerList() {
				return surpriseBannerList;
			}

			public void setSurpriseBannerList(List<SurpriseBannerListEntity> surpriseBannerList) {
				this.surpriseBannerList = surpriseBannerList;
			}

			public static class SurpriseGoodsListEntity {
				/**
				 * An int id, so 0 cannot be told apart from an unset value.
				 */
				private int surpriseId;
				private String surprisePicUrl;
				private String surpriseName;
				/**
				 * The price is kept as display text; no number parsing happens here.
				 */
				private String surprisePrice;

				public int getSurpriseId() {
					return surpriseId;
				}

				public void setSurpriseId(int surpriseId) {
					this.surpriseId = surpriseId;
				}

				public String getSurprisePicUrl() {
					return surprisePicUrl;
				}

				public void setSurprisePicUrl(String surprisePicUrl) {
					this.surprisePicUrl = surprisePicUrl;
				}

				public String getSurpriseName() {
					return surpriseName;
				}

				public void setSurpriseName(String surpriseName) {
					this.surpriseName = surpriseName;
				}

				public String getSurprisePrice() {
					return surprisePrice;
				}

				public void setSurprisePrice(String surprisePrice) {
					this.surprisePrice = surprisePrice;
				}
			}

			/**
			 * A banner variant carrying only an id and a picture, with no name or price.
			 */
			public static class SurpriseBannerListEntity {
				private int surpriseId;
				private String surprisePicUrl;

				public int getSurpriseId() {
					return surpriseId;
				}

				public void setSurpriseId(int surpriseId) {
					this.surpriseId = surpriseId;
				}

				public String getSurprisePicUrl() {
					return surprisePicUrl;
				}

				public void setSurprisePicUrl(String surprisePicUrl) {
					this.surprisePicUrl = surprisePicUrl;
				}
			}
		}

		/**
		 * 通栏广告
		 */
		public static class CommonAdvEntity {
			/**
			 * Named madvImage here, while banners use madvImageUrl, so keep the two names apart
			 * when mapping.
			 */
			private String madvImage;
			private String madvContentType;
			private String madvContentId;

			public String getMadvImage() {
				return madvImage;
			}

			public void setMadvImage(String madvImage) {
				this.madvImage = madvImage;
			}

			public String getMadvContentType() {
				return madvContentType;
			}

			public void setMadvContentType(String madvContentType) {
				this.madvContentType = madvContentType;
			}

			public String getMadvContentId() {
				return madvContentId;
			}

			public void setMadvContentId(String madvContentId) {
				this.madvContentId = madvContentId;
			}
		}
	}
}
