/*
 * Shows stored search history entries as a list of single text rows. addData appends to the held
 * list and clearData empties it, and each then calls notifyDataSetChanged so the list redraws.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.db.SearchHistoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 批发搜索历史列表适配器
 */
public class WholesaleSearchHistoryAdapter extends BaseAdapter {
	private Context context;
	private List<SearchHistoryInfo> infos = new ArrayList<SearchHistoryInfo>();

	public WholesaleSearchHistoryAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Appends without removing duplicates; call clearData first to replace the contents.
	 */
	public void addData(List<SearchHistoryInfo> list) {
		infos.addAll(list);
		notifyDataSetChanged();
	}

	public void clearData() {
		infos.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public SearchHistoryInfo getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids shift whenever the list is cleared or reloaded.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as is and only has its text reset.
			convertView = LayoutInflater.from(context).inflate(R.layout.wholesale_search_history_item, null);
		}
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_history_content);
		tv_content.setText(infos.get(position).content);
		return convertView;
	}
}
