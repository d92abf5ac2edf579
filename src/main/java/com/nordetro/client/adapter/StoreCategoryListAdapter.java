/*
 * Lists a store's categories with each name and goods count. Tapping a row opens
 * GoodsSearchListActivity with the category id and a "from" extra of "category". The list and
 * store id come from the constructor, and a null list gives zero rows.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.activity.GoodsSearchListActivity;
import com.nordetro.client.bean.StoreCategory;

import java.util.List;

/**
 * 店铺分类列表，点击查看该分类的商品
 */
public class StoreCategoryListAdapter extends BaseAdapter {
	private Context mContext;
	private List<StoreCategory.BodyEntity.CalssOneListEntity> mList;
	private String storeId;

	public StoreCategoryListAdapter(Context context, List<StoreCategory.BodyEntity.CalssOneListEntity> list, String storeId) {
		this.mContext = context;
		this.mList = list;
		this.storeId = storeId;
	}

	@Override
	public int getCount() {
		// The null check lets a list that has not been loaded yet show an empty view instead of
		// crashing.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.store_category_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(mList.get(position).getClassName());
		// The count is shown in brackets, so 12 becomes "(12)".
		holder.tv_count.setText("(" + mList.get(position).getGoodsCount() + ")");
		// The listener is replaced on every bind. A recycled row therefore opens the category at
		// its current position, which is captured through the final position parameter.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GoodsSearchListActivity.class);
				// Reads mList at click time, so the id is whatever the list holds at that index
				// when the row is tapped.
				intent.putExtra("classId", mList.get(position).getClassId());
				intent.putExtra("from", "category");
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		private TextView tv_name;
		private TextView tv_count;
	}
}
