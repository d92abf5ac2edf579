/*
 * Binds surprise banners to a RecyclerView. onCreateViewHolder inflates home_recycler_item and
 * caches its ImageView. onBindViewHolder starts the picture load and attaches a click handler that
 * forwards to an optional listener. The listener can be set at any time, because the handler reads
 * the field when clicked, not when bound.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordetro.client.R;
import com.nordetro.client.bean.HomeInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页惊喜横向图片列表
 */
public class HomeRecyclerViewAdapter extends RecyclerView.Adapter<HomeRecyclerViewAdapter.ViewHolder> {
	private Context mContext;
	private List<HomeInfo.BodyEntity.SurpriseListEntity.SurpriseBannerListEntity> mBanners;
	private OnItemClickListener mOnItemClickListener;

	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.home_goods_loading_bg)
			.showImageForEmptyUri(R.mipmap.home_goods_loading_bg)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public HomeRecyclerViewAdapter(Context context, List<HomeInfo.BodyEntity.SurpriseListEntity.SurpriseBannerListEntity> banners) {
		this.mContext = context;
		this.mBanners = banners;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.home_recycler_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		ImageLoader.getInstance().displayImage(mBanners.get(position).getSurprisePicUrl(), holder.iv_pic, options);
		// A new listener object is attached on each bind and replaces the previous one on the
		// recycled item view.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					// The position is read when the click happens, so the reported index follows
					// later insertions or removals. It can be RecyclerView.NO_POSITION (-1) if the
					// click lands while a data change is still waiting for layout.
					mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null banner list gives zero items.
		return mBanners == null ? 0 : mBanners.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView iv_pic;

		ViewHolder(View itemView) {
			super(itemView);
			iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
		}
	}
}
