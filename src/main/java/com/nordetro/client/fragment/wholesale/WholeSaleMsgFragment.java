/*
 * Lists the current user's wholesale messages in a plain ListView, whose adapter is backed
 * directly by the messages list. For a user id of zero or below, lazyLoad shows a login prompt.
 * Otherwise it fetches the list on a background Server task and rebuilds messages from it. The
 * empty view's text tells an empty result apart from a failure.
 */
package com.nordetro.client.fragment.wholesale;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.R;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.fragment.BaseFragment;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.netWork.WsPost;

import java.util.ArrayList;
import java.util.List;

/**
 * 批发消息：登录后显示自己的消息（如买家提醒发货），未登录提示登录
 */
public class WholeSaleMsgFragment extends BaseFragment {
	private View view;
	private ListView lv_msg;
	private TextView tv_empty;
	/**
	 * Shared with the adapter, so it is changed in place and then followed by
	 * notifyDataSetChanged, never replaced.
	 */
	private List<String> messages = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_wholesale_msg, container, false);
		lv_msg = (ListView) view.findViewById(R.id.lv_msg);
		tv_empty = (TextView) view.findViewById(R.id.tv_empty);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, messages);
		lv_msg.setAdapter(adapter);
		lv_msg.setEmptyView(tv_empty);
		return view;
	}

	@Override
	protected void lazyLoad() {
		// Returns before onCreateView, because the adapter and empty view do not exist yet.
		if (view == null) {
			return;
		}
		final int userId = NordeTroApplication.getInstance().getUserId();
		if (userId <= 0) {
			messages.clear();
			adapter.notifyDataSetChanged();
			tv_empty.setText("请先登录");
			return;
		}
		new Server(getActivity(), "正在加载……") {
			JSONArray list;

			@Override
			protected Integer doInBackground(String... params) {
				try {
					JSONObject body = new JSONObject();
					body.put("userId", userId);
					JSONObject resp = WsPost.post(WsPost.PIFA + "messageController/getMessageList.do",
							"getMessageList", body);
					// A response without a body leaves list null, and onPostExecute shows that as
					// a failure even when the status is 0.
					if (resp.getJSONObject("body") != null) {
						list = resp.getJSONObject("body").getJSONArray("messageList");
					}
					return resp.getIntValue("status");
				} catch (Exception e) {
					return -1;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// Cleared on every outcome, so an earlier list never stays on screen after a
				// failed refresh.
				messages.clear();
				if (result == 0 && list != null) {
					for (int i = 0; i < list.size(); i++) {
						JSONObject msg = list.getJSONObject(i);
						// Each row puts title, content and time on separate lines. A missing field
						// appears as the text null.
						messages.add(msg.getString("title") + "\n" + msg.getString("content") + "\n" + msg.getString("time"));
					}
					tv_empty.setText("暂无消息");
				} else {
					tv_empty.setText("网络连接失败……");
				}
				adapter.notifyDataSetChanged();
			}
		}.execute("");
	}
}
