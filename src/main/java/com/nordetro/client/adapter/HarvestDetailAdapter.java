/*
 * Shows one row per profit record from the list passed to the constructor: the order number,
 * member id, order amount and profit amount. The adapter keeps the caller's list reference, so
 * entries added to it appear after notifyDataSetChanged.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.bean.ProfitListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 预计收入详情列表适配器
 */
public class HarvestDetailAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * The constructor replaces this empty ArrayList with its argument, so a null argument leads to
	 * a NullPointerException in getCount.
	 */
	List<ProfitListInfo.ProfitList> mHarvests = new ArrayList<ProfitListInfo.ProfitList>();

	public HarvestDetailAdapter(Context context,
			List<ProfitListInfo.ProfitList> harvests) {
		this.mContext = context;
		this.mHarvests = harvests;
	}

	@Override
	public int getCount() {
		return mHarvests.size();
	}

	@Override
	public Object getItem(int position) {
		return mHarvests.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up once for each inflated row and kept in the ViewHolder held by the
		// tag, which recycled rows then reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_harvest_detail_item, null);
			holder = new ViewHolder();
			holder.orderNum = (TextView) convertView
					.findViewById(R.id.order_num);
			holder.vipName = (TextView) convertView.findViewById(R.id.vip_name);
			holder.orderPrice = (TextView) convertView.findViewById(R.id.order_price);
			holder.harvestPrice = (TextView) convertView.findViewById(R.id.get_money);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProfitListInfo.ProfitList bean = mHarvests.get(position);
		holder.orderNum.setText(bean.orderNo);
		// The name field displays distributorMemberId exactly as it arrives.
		holder.vipName.setText(bean.distributorMemberId);
		// Both amounts are shown as received, prefixed with the yuan sign and with no rounding or
		// number formatting.
		holder.orderPrice.setText("￥" + bean.orderAmount);
		holder.harvestPrice.setText("￥" + bean.profitAmount);
		return convertView;
	}

	class ViewHolder {
		TextView orderNum; // 订单号
		TextView vipName; //店长名字
		TextView orderPrice; // 订单总额
		TextView harvestPrice; // 预计收益
	}
}
