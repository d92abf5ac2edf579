/*
 * Fills a grid of featured goods with a picture, name and price per cell. The goods list is passed
 * to the constructor and read directly. Each cell's views are cached in a static ViewHolder on the
 * view tag, and pictures load through the global ImageLoader instance.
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
import com.nordetro.client.bean.SelectionList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 精选商品格子：图片、名称、价格
 */
public class SelectionGoodsListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Must not be null, because getCount reads its size without a check.
	 */
	private List<SelectionList.BodyEntity.GoodsListEntity> mGoods;

	/**
	 * RGB_565 uses two bytes per pixel instead of the four of ARGB_8888. This halves the memory
	 * for decoded pictures but drops the alpha channel.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.home_goods_loading_bg)
			.showImageForEmptyUri(R.mipmap.home_goods_loading_bg)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public SelectionGoodsListAdapter(Context context, List<SelectionList.BodyEntity.GoodsListEntity> goods) {
		this.mContext = context;
		this.mGoods = goods;
	}

	@Override
	public int getCount() {
		return mGoods.size();
	}

	@Override
	public Object getItem(int position) {
		return mGoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// View.inflate is given a null root, so the cell layout's root params are not resolved
			// against the grid.
			convertView = View.inflate(mContext, R.layout.selection_goods_item, null);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SelectionList.BodyEntity.GoodsListEntity goods = mGoods.get(position);
		holder.tv_name.setText(goods.getGoodsName());
		holder.tv_price.setText("￥" + goods.getGoodsPrice());
		// The image is requested on every bind, so a recycled cell is pointed at this item's
		// picture.
		ImageLoader.getInstance().displayImage(goods.getGoodsPicUrl(), holder.iv_pic, options);
		return convertView;
	}

	static class ViewHolder {
		private ImageView iv_pic;
		private TextView tv_name;
		private TextView tv_price;
	}
}
