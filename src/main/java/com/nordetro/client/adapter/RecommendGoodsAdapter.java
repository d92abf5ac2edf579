/*
 * Binds recommended goods into a list, showing each one's title, price and picture. Views are
 * recycled through a holder tag. Pictures load through the shared image loader using display
 * options built once per adapter.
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
import com.nordetro.client.bean.GoodsDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecommendGoodsAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<GoodsDetail.BodyEntity.YourLikesEntity> yourLikes;
	
	public RecommendGoodsAdapter(Context context, List<GoodsDetail.BodyEntity.YourLikesEntity> list) {
		this.mContext = context;
		this.yourLikes = list;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must not be null, since its size is read directly.
		return yourLikes.size();
	}

	@Override
	public Object getItem(int position) {
		return yourLikes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		GoodsDetail.BodyEntity.YourLikesEntity yourLike = yourLikes.get(position);
		ViewHolder holder;
		if(convertView==null){
			convertView=View.inflate(mContext, R.layout.recommend_goods_item, null);
			holder = new ViewHolder();
			holder.ivGoodsImage = (ImageView) convertView.findViewById(R.id.iv_goods_image);
			holder.tvGoodsPrice = (TextView) convertView.findViewById(R.id.tv_goods_price);
			holder.tvGoodsTitle = (TextView) convertView.findViewById(R.id.tv_goods_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvGoodsTitle.setText(yourLike.getGoodsName());
		// A price of 59 shows as "￥59".
		holder.tvGoodsPrice.setText("￥" + yourLike.getGoodsPrice());
		
		ImageLoader.getInstance().displayImage(yourLike.getGoodsPicUrl(), holder.ivGoodsImage, recommendOptions);
		
		return convertView;
	}
	
	/**
	 * Although declared below getView, this field is set when the adapter is built, so it is ready
	 * before any row binds. A missing URI shows the launcher icon, and images are cached in memory
	 * and on disk.
	 */
	DisplayImageOptions recommendOptions = new DisplayImageOptions.Builder() 
		.showImageOnLoading(R.mipmap.goods_detail_recommend_goods_loading_bg) //加载图片时的图片  
		.showImageForEmptyUri(R.mipmap.ic_launcher) //没有图片资源时的默认图片  
		.cacheInMemory(true) //启用内存缓存  
		.cacheOnDisk(true) //启用外部存储缓存  
		.bitmapConfig(Bitmap.Config.ARGB_8888)  
		.build(); //开始构建  

	class ViewHolder{
		private ImageView ivGoodsImage;
		private TextView tvGoodsPrice;
		private TextView tvGoodsTitle;
	}
	
}
