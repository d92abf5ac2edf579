/*
 * Acts as the signed-out wholesale profile. The login button starts the login activity for a
 * result, and each order-status label goes through toOrderList, which falls back to login when no
 * wholesale user is set. When the login result reports success, the main wholesale activity
 * switches its pager to item 4.
 */
package com.nordetro.client.fragment.wholesale;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nordetro.client.R;
import com.nordetro.client.activity.ServiceSettingActivity;
import com.nordetro.client.activity.wholesale.WholeSaleMainActivity;
import com.nordetro.client.activity.wholesale.WholesaleOrderListActivity;
import com.nordetro.client.activity.wholesale.WholsaleLoginActivity;
import com.nordetro.client.app.Constants;
import com.nordetro.client.fragment.BaseFragment;

/**
 * 批发“我的”（未登录）：登录入口、我的订单各状态入口、设置。登录成功后转到管理者页面（第4页）
 */
public class WholeSaleProfileFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Request code that links onActivityResult back to the login launch.
	 */
	private static final int REQUEST_LOGIN = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wholesale_profile, container, false);
		Button btn_login = (Button) view.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		view.findViewById(R.id.tv_all_order).setOnClickListener(this);
		view.findViewById(R.id.tv_wait_pay).setOnClickListener(this);
		view.findViewById(R.id.tv_wait_send).setOnClickListener(this);
		view.findViewById(R.id.tv_wait_receive).setOnClickListener(this);
		view.findViewById(R.id.tv_wait_appraise).setOnClickListener(this);
		view.findViewById(R.id.tv_refund).setOnClickListener(this);
		view.findViewById(R.id.tv_setting).setOnClickListener(this);
		return view;
	}

	@Override
	protected void lazyLoad() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			toLogin();
			break;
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
		case R.id.tv_setting:
			Intent intent = new Intent(getActivity(), ServiceSettingActivity.class);
			// Passes from_type 2, the same value the signed-in profile sends to settings.
			intent.putExtra("from_type", 2);
			startActivity(intent);
			break;
		}
	}

	private void toLogin() {
		startActivityForResult(new Intent(getActivity(), WholsaleLoginActivity.class), REQUEST_LOGIN);
	}

	/**
	 * 订单列表，index：0全部 1待付款 2待收货 3待评价 4待退款 5待发货；未登录先登录
	 */
	private void toOrderList(int index) {
		// A wholesale user id of 0 counts as signed out. Login opens instead of the order list,
		// and the chosen tab is not kept for after login.
		if (Constants.wsUserId == 0) {
			toLogin();
			return;
		}
		Intent intent = new Intent(getActivity(), WholesaleOrderListActivity.class);
		intent.putExtra("index", index);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All four conditions must hold: the login request code, result code 10086, a non-null
		// intent, and an isLogined extra that is true. Otherwise nothing happens.
		if (requestCode == REQUEST_LOGIN && resultCode == 10086 && data != null
				&& data.getBooleanExtra("isLogined", false)) {
			// Selects pager position 4 through the main activity's static accessor, not through
			// getActivity.
			WholeSaleMainActivity.getinstanse().setCurrentItem(4);
		}
	}
}
