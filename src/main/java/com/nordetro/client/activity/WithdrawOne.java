/*
 * First step of the withdrawal flow: a screen whose back control closes it and whose binding
 * control opens WithdrawTwo.
 */
package com.nordetro.client.activity;

import android.content.Intent;
import android.view.View;

import com.nordetro.client.R;

public class WithdrawOne extends BaseActivity {



	@Override
	protected void initView() {
		setContentView(R.layout.activity_withone);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListenr() {
		findViewById(R.id.withone_back).setOnClickListener(this);
		findViewById(R.id.withone_binding).setOnClickListener(this);
	}

	@Override
	protected void processClick(View view) {
		switch (view.getId()) {
		case R.id.withone_back:
			finish();
			break;
		case R.id.withone_binding:
			// WithdrawOne is not finished here, so backing out of WithdrawTwo returns to it.
			startActivity(new Intent(this, WithdrawTwo.class));
			break;
		default:
			break;
		}
	}
}
