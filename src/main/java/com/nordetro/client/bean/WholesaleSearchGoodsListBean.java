/*
 * Data holder for a goods search reply: status defaults to -1, and the body holds the found goods
 * plus the categories and brands offered as filters. All three lists start empty. Category and
 * Brand implement Parcelable, so filter choices can travel in an Intent or Bundle; the goods
 * entries do not.
 */
package com.nordetro.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索商品列表的回包：商品、可筛选的分类与品牌
 */
public class WholesaleSearchGoodsListBean {
	public int status = -1;
	public String msg;
	public Body body;

	public static class Body {
		/**
		 * Each GoodsInfo keeps price, volume and distance as text and only goodsId as an int.
		 */
		public List<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
		public List<Category> classList = new ArrayList<Category>();
		public List<Brand> brandList = new ArrayList<Brand>();

		public static class GoodsInfo {
			public int goodsId;
			public String goodsName;
			public String goodsPrice;
			public String storeName;
			public String areaName;
			public String salesVolume;
			public String unitName;
			public String className;
			public String distance;
			public String goodsPicUrl;
		}

		/**
		 * 筛选用的分类
		 */
		public static class Category implements Parcelable {
			public String classId;
			public String className;

			/**
			 * No-arg constructor for building an instance directly; the Parcel constructor below
			 * serves CREATOR.
			 */
			public Category() {
			}

			/**
			 * Reads classId then className, the same order writeToParcel writes them; swapping
			 * either side would swap the two values.
			 */
			protected Category(Parcel in) {
				classId = in.readString();
				className = in.readString();
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(classId);
				dest.writeString(className);
			}

			@Override
			public int describeContents() {
				// 0 means the parcel holds no file descriptors.
				return 0;
			}

			/**
			 * Parcelable requires this static CREATOR to rebuild instances and arrays from a
			 * Parcel.
			 */
			public static final Creator<Category> CREATOR = new Creator<Category>() {
				@Override
				public Category createFromParcel(Parcel in) {
					return new Category(in);
				}

				@Override
				public Category[] newArray(int size) {
					return new Category[size];
				}
			};
		}

		/**
		 * 筛选用的品牌
		 */
		public static class Brand implements Parcelable {
			public String brandId;
			public String brandName;

			public Brand() {
			}

			/**
			 * Reads brandId then brandName, matching the write order in writeToParcel; both sides
			 * must change together.
			 */
			protected Brand(Parcel in) {
				brandId = in.readString();
				brandName = in.readString();
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(brandId);
				dest.writeString(brandName);
			}

			@Override
			public int describeContents() {
				return 0;
			}

			/**
			 * Static CREATOR used by the Parcelable mechanism to unmarshal single brands and
			 * arrays of them.
			 */
			public static final Creator<Brand> CREATOR = new Creator<Brand>() {
				@Override
				public Brand createFromParcel(Parcel in) {
					return new Brand(in);
				}

				@Override
				public Brand[] newArray(int size) {
					return new Brand[size];
				}
			};
		}
	}
}
