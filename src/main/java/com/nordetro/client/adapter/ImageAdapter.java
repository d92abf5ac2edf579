/*
 * Supplies home banner views to a Gallery: one ImageView per banner, with its image loaded from
 * the banner's ad image URL. The view the Gallery offers for reuse is taken when there is one, so
 * only the load request changes between positions.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nordetro.client.R;
import com.nordetro.client.bean.HomeInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页轮播图
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private List<HomeInfo.BodyEntity.BannerListEntity> mBanners;

	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.home_adv_loading_bg)
			.showImageForEmptyUri(R.mipmap.home_adv_loading_bg)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public ImageAdapter(Context context, List<HomeInfo.BodyEntity.BannerListEntity> banners) {
		this.mContext = context;
		this.mBanners = banners;
	}

	@Override
	public int getCount() {
		return mBanners.size();
	}

	@Override
	public Object getItem(int position) {
		// The position is taken modulo the list size, so with three banners position 4 maps to
		// index 1. Positions from 0 to size minus 1 are unchanged.
		return mBanners.get(position % mBanners.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Gallery.LayoutParams match the parent these views are placed in, and MATCH_PARENT
			// makes each banner fill it.
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			imageView = (ImageView) convertView;
		}
		ImageLoader.getInstance().displayImage(mBanners.get(position % mBanners.size()).getMadvImageUrl(),
				imageView, options);
		return imageView;
	}
}
