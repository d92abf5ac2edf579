/*
 * Lists the companies found by a wholesale search and opens a partner shop when a row is tapped.
 * addStoreData replaces the list for a first page and addMoreStoreData appends a later page; both
 * then refresh the view. getView fills the logo, name, area and goods count from the row's
 * StoreInfo, then binds a new click listener that passes the store id and type as extras.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.activity.wholesale.PartnerShop;
import com.nordetro.client.bean.WholesaleSearchStoreListBean;
import com.nordetro.client.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 批发市场搜索结果页企业列表适配器，点击进入店铺
 */
public class WholesaleStoreSearchResultAdapter extends BaseAdapter {
	private Context context;
	private List<WholesaleSearchStoreListBean.StoreInfo> storeList = new ArrayList<WholesaleSearchStoreListBean.StoreInfo>();

	public WholesaleStoreSearchResultAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 第一页：替换原有数据
	 */
	public void addStoreData(List<WholesaleSearchStoreListBean.StoreInfo> list) {
		// Clearing first means a new search never keeps rows from an earlier result.
		storeList.clear();
		storeList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * 上拉加载：追加
	 */
	public void addMoreStoreData(List<WholesaleSearchStoreListBean.StoreInfo> list) {
		storeList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return storeList.size();
	}

	@Override
	public Object getItem(int position) {
		return storeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across page replacement.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.wholesale_store_search_item, null);
		}
		// Final so the click listener captures this row's entry; because a recycled row gets a new
		// listener on each bind, it opens the store it currently shows.
		final WholesaleSearchStoreListBean.StoreInfo storeInfo = storeList.get(position);
		ImageView iv_logo = (ImageView) convertView.findViewById(R.id.iv_store_logo);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_store_name);
		TextView tv_area = (TextView) convertView.findViewById(R.id.tv_store_area);
		TextView tv_count = (TextView) convertView.findViewById(R.id.tv_store_goods_count);
		// Image loading goes to the shared ImageLoader, using the common display options from
		// Utils.
		ImageLoader.getInstance().displayImage(storeInfo.storeLogo, iv_logo, Utils.getDisplayImageOptions());
		tv_name.setText(storeInfo.storeName);
		tv_area.setText(storeInfo.areaName);
		// For example, a goodsCount of 12 gives the text 在售商品12件.
		tv_count.setText("在售商品" + storeInfo.goodsCount + "件");
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PartnerShop.class);
				// The extra keys are storeId and type, and the receiving screen must read the same
				// names.
				intent.putExtra("storeId", storeInfo.storeId);
				intent.putExtra("type", storeInfo.storeType);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
