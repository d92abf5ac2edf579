/*
 * Displays the text passed in the "message" extra, which Negotiation fills from the server reply,
 * and closes when the back view is tapped.
 */
package com.nordetro.client.activity;

import android.view.View;
import android.widget.TextView;

import com.nordetro.client.R;

/**
 * 代付结果
 */
public class NegotiationResult extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_negotiation_result);
		((TextView) findViewById(R.id.negotiation_result_message)).setText(getIntent().getStringExtra("message"));
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListenr() {
		findViewById(R.id.negotiation_result_back).setOnClickListener(this);
	}

	@Override
	protected void processClick(View v) {
		// Only one view is registered for clicks, so a single id check is enough.
		if (v.getId() == R.id.negotiation_result_back) {
			finish();
		}
	}
}
