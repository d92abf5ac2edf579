/*
 * Feeds a grid with one cell per third-level category entry. Each cell is inflated from
 * category_grid_item and shows the entry's name and its picture, loaded through the shared
 * ImageLoader. Cells are recycled through a ViewHolder kept in the view tag, so each getView call
 * rewrites both the text and the image request for the current position.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.bean.CateGoryTwo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 三级分类格子：图片和名称，点击由调用者处理
 */
public class Categoryadapter extends BaseAdapter {
	private Context mContext;
	private List<CateGoryTwo.BodyEntity.ClassTwoListEntity.ClassThreeListEntity> mList;

	/**
	 * Built once per adapter and reused for every cell. RGB_565 stores two bytes per pixel instead
	 * of four, which halves bitmap memory. The loading background also stands in for an empty URL.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.goods_detail_recommend_goods_loading_bg)
			.showImageForEmptyUri(R.mipmap.goods_detail_recommend_goods_loading_bg)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public Categoryadapter(Context context, List<CateGoryTwo.BodyEntity.ClassTwoListEntity.ClassThreeListEntity> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero cells instead of throwing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A cell's first use inflates the layout and caches both child lookups in the tag; later
		// reuse only reads the tag back.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.category_grid_item, null);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(mList.get(position).getClassThreeName());
		ImageLoader.getInstance().displayImage(mList.get(position).getClassThreePicUrl(), holder.iv_pic, options);
		return convertView;
	}

	static class ViewHolder {
		private ImageView iv_pic;
		private TextView tv_name;
	}
}
