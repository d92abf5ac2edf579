/*
 * Lists recharge records, each row showing the record number, time, amount with a currency sign,
 * and state text. The list is passed once to the constructor and kept by reference. There is no
 * setter, so the caller changes that same list and calls notifyDataSetChanged to refresh.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.bean.Recharge;

import java.util.List;

/**
 * 充值记录列表适配器
 */
public class RechargedetaillAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Must not be null, because getCount calls size on it without a check.
	 */
	private List<Recharge> mRecharges;

	public RechargedetaillAdapter(Context context, List<Recharge> recharges) {
		this.mContext = context;
		this.mRecharges = recharges;
	}

	@Override
	public int getCount() {
		return mRecharges.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecharges.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the layout root's own layout parameters are not
			// resolved against the list.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.rechargedetaill_item, null);
			holder = new ViewHolder();
			holder.rechargeSn = (TextView) convertView.findViewById(R.id.recharge_sn);
			holder.rechargeTime = (TextView) convertView.findViewById(R.id.recharge_time);
			holder.rechargeAmount = (TextView) convertView.findViewById(R.id.recharge_amount);
			holder.rechargeState = (TextView) convertView.findViewById(R.id.recharge_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Recharge recharge = mRecharges.get(position);
		holder.rechargeSn.setText(recharge.rechargeSn);
		holder.rechargeTime.setText(recharge.rechargeTime);
		// The amount is concatenated as it is after the currency sign, with no number formatting.
		holder.rechargeAmount.setText("￥" + recharge.rechargeAmount);
		holder.rechargeState.setText(recharge.rechargeState);
		return convertView;
	}

	class ViewHolder {
		TextView rechargeSn; // 充值单号
		TextView rechargeTime; // 充值时间
		TextView rechargeAmount; // 充值金额
		TextView rechargeState; // 充值状态
	}
}
