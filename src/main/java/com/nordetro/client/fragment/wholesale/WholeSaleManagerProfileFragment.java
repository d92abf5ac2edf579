/*
 * Shows the signed-in wholesale user's account and store. reFreshData runs a background Server
 * task that fetches member info and the user's store for Constants.wsUserId, then fills the name,
 * balance and store labels on the UI thread. The storeId and storeType it keeps decide whether
 * tapping the store label opens the shop, and with which type. The other labels open order lists
 * by status index, store management screens or settings.
 */
package com.nordetro.client.fragment.wholesale;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.R;
import com.nordetro.client.activity.ServiceSettingActivity;
import com.nordetro.client.activity.wholesale.PartnerEvaluateManageActivity;
import com.nordetro.client.activity.wholesale.PartnerOrderManagerActivity;
import com.nordetro.client.activity.wholesale.PartnerProductManagerActivity;
import com.nordetro.client.activity.wholesale.PartnerShop;
import com.nordetro.client.activity.wholesale.RefundOrderListActivity;
import com.nordetro.client.activity.wholesale.WholesaleOrderListActivity;
import com.nordetro.client.app.Constants;
import com.nordetro.client.bean.MemberInfo;
import com.nordetro.client.fragment.BaseFragment;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.GetMemberInfo;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.netWork.WsPost;

/**
 * 批发“我的”（已登录）：账户信息、我的订单、我的店铺（商品、订单、退款管理）、设置
 */
public class WholeSaleManagerProfileFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private TextView tv_user_name;
	private TextView tv_balance;
	private TextView tv_store_name;
	private String storeId;
	/**
	 * Type passed to the shop screen until a store response supplies one.
	 */
	private int storeType = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_wholesale_manager_profile, container, false);
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		tv_balance = (TextView) view.findViewById(R.id.tv_balance);
		tv_store_name = (TextView) view.findViewById(R.id.tv_store_name);
		// All of these labels share this fragment as their listener, and onClick tells them apart
		// by view id.
		int[] ids = { R.id.tv_all_order, R.id.tv_wait_pay, R.id.tv_wait_send, R.id.tv_wait_receive,
				R.id.tv_wait_appraise, R.id.tv_refund, R.id.tv_setting, R.id.tv_store_name, R.id.tv_product_manager,
				R.id.tv_order_manager, R.id.tv_refund_manager, R.id.tv_evaluate_manager };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		// Data loads here at view creation. lazyLoad is empty, so the only other way to refresh is
		// a call to the public reFreshData.
		reFreshData();
		return view;
	}

	@Override
	protected void lazyLoad() {
	}

	/**
	 * 刷新账户和店铺信息
	 */
	public void reFreshData() {
		// Does nothing before the view exists or while the wholesale user id is 0, so the labels
		// keep their layout text.
		if (view == null || Constants.wsUserId == 0) {
			return;
		}
		// Copied once so both requests use the same user even if the shared constant changes in
		// the meantime.
		final int userId = Constants.wsUserId;
		new Server(getActivity(), "正在刷新数据……") {
			MemberInfo memberInfo;
			JSONObject store;

			@Override
			protected Integer doInBackground(String... params) {
				try {
					GetMemberInfo getMemberInfo = new GetMemberInfo();
					CuncResponse resp = getMemberInfo.request(userId);
					memberInfo = getMemberInfo.getMemberInfo(resp.RespBody);
					JSONObject body = new JSONObject();
					body.put("userId", userId);
					store = WsPost.post(WsPost.PIFA + "storeController/getMyStore.do", "getMyStore", body)
							.getJSONObject("body");
					// The result reflects only the member-info response code. The store request is
					// judged separately, by whether store is non-null.
					return resp.RespCode;
				} catch (Exception e) {
					return -1;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// The account labels update only on code 0. The store label below is updated
				// whatever that result is.
				if (result == 0 && memberInfo != null) {
					tv_user_name.setText(memberInfo.nickName);
					tv_balance.setText("余额：￥" + memberInfo.userBalance);
				}
				// A failed store call, or a store object without storeId, resets storeId to null,
				// and tapping the store label then does nothing.
				if (store != null && store.getString("storeId") != null) {
					storeId = store.getString("storeId");
					// getIntValue yields 0 when storeType is absent.
					storeType = store.getIntValue("storeType");
					tv_store_name.setText("我的店铺：" + store.getString("storeName"));
				} else {
					storeId = null;
					tv_store_name.setText("我的店铺：未开店");
				}
			}
		}.execute("");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_all_order:
			toOrderList(0);
			break;
		case R.id.tv_wait_pay:
			toOrderList(1);
			break;
		case R.id.tv_wait_receive:
			toOrderList(2);
			break;
		case R.id.tv_wait_appraise:
			toOrderList(3);
			break;
		case R.id.tv_refund:
			toOrderList(4);
			break;
		case R.id.tv_wait_send:
			toOrderList(5);
			break;
		case R.id.tv_store_name:
			if (storeId != null) {
				intent = new Intent(getActivity(), PartnerShop.class);
				intent.putExtra("storeId", storeId);
				intent.putExtra("type", storeType);
				startActivity(intent);
			}
			break;
		case R.id.tv_product_manager:
			startActivity(new Intent(getActivity(), PartnerProductManagerActivity.class));
			break;
		case R.id.tv_order_manager:
			intent = new Intent(getActivity(), PartnerOrderManagerActivity.class);
			// Opens the order manager on its DELAY_SEND tab.
			intent.putExtra("tag", PartnerOrderManagerActivity.DELAY_SEND);
			startActivity(intent);
			break;
		case R.id.tv_refund_manager:
			startActivity(new Intent(getActivity(), RefundOrderListActivity.class));
			break;
		case R.id.tv_evaluate_manager:
			startActivity(new Intent(getActivity(), PartnerEvaluateManageActivity.class));
			break;
		case R.id.tv_setting:
			intent = new Intent(getActivity(), ServiceSettingActivity.class);
			intent.putExtra("from_type", 2);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Index 0 to 5 selects the list's status tab. No login check is made here, unlike in the
	 * signed-out profile.
	 */
	private void toOrderList(int index) {
		Intent intent = new Intent(getActivity(), WholesaleOrderListActivity.class);
		intent.putExtra("index", index);
		startActivity(intent);
	}
}
