/*
 * Static result page after a withdrawal request; both the back and finish views just close it.
 */
package com.nordetro.client.activity;

import android.view.View;

import com.nordetro.client.R;

/**
 * 提现申请结果页
 */
public class WithdrawFour extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_withfour);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListenr() {
		findViewById(R.id.withfour_back).setOnClickListener(this);
		findViewById(R.id.withfour_finish).setOnClickListener(this);
	}

	@Override
	protected void processClick(View view) {
		switch (view.getId()) {
		case R.id.withfour_back:
		// Fall-through: both ids share the single finish call below.
		case R.id.withfour_finish:
			finish();
			break;
		default:
			break;
		}
	}
}
