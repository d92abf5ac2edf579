/*
 * Fills the home grid with one home_grid_item cell per entry, pairing an icon with a name. The
 * icon is set from a local resource id, so no image loader is involved.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.bean.HomeIndexItem;

import java.util.List;

/**
 * 首页快捷入口，点击由首页处理
 */
public class HomeGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<HomeIndexItem> mItems;

	public HomeGridViewAdapter(Context context, List<HomeIndexItem> items) {
		this.mContext = context;
		this.mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.home_grid_item, null);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The value from getIamgeUrl is passed as a resource id, so it must name a drawable in
		// this app, not a web address.
		holder.iv_icon.setImageResource(mItems.get(position).getIamgeUrl());
		holder.tv_name.setText(mItems.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		private ImageView iv_icon;
		private TextView tv_name;
	}
}
