/*
 * Lists members with one checkbox each. Checking or unchecking a box stores the new state in that
 * Member's flag field, so the selection lives in the caller's list rather than in the adapter.
 * After each change the optional MyCheckBoxCheckListener is told, without arguments, that
 * something changed.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.bean.Member;

import java.util.List;

/**
 * 圈内分享联系人
 */
public class InnerShareListAdapter extends BaseAdapter{

	private List<Member> infos;
	private Context mContext;

	public InnerShareListAdapter(List<Member> list,Context context) {
		infos = list;
		mContext = context;
	}

	private MyCheckBoxCheckListener listener;
	public void setMyCheckBoxCheckListener(MyCheckBoxCheckListener listener){
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Member getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; rows are told apart only by position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext,R.layout.inner_share_item, null);
			final TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
			holder.cb = cb;
			holder.tv = tv;
			convertView.setTag(holder);
		}
		// The holder is read back from the tag in both cases, including right after it was created
		// above.
		holder = (ViewHolder) convertView.getTag();
		final Member member = infos.get(position);
		holder.tv.setText(member.memberName);
		// The new listener is attached before setChecked. Otherwise a recycled checkbox would
		// still carry the previous row's listener, and setChecked would write this row's state
		// into that other member. When the recycled box's state differs from member.flag,
		// setChecked also triggers this listener, which stores the same flag again and calls
		// onClick.
		holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				member.flag = isChecked;
				if(listener!=null){
					listener.onClick();
				}
			}
		});
		holder.cb.setChecked(member.flag);
		return convertView;
	}

	private class ViewHolder{
		private TextView tv;
		private CheckBox cb;
	}

	/**
	 * The callback carries no arguments, so the receiver must read the flag values from the Member
	 * list to learn the current selection.
	 */
	public interface MyCheckBoxCheckListener{
		public void onClick();
	}

}
