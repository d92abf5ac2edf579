/*
 * Shows a static introduction screen whose only interaction is the back image, which closes it.
 */
package com.nordetro.client.activity;

import android.view.View;
import android.widget.ImageView;

import com.nordetro.client.R;

/**
 * 批发简介
 */
public class GuideActivity extends BaseActivity {
	private ImageView goback;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_guide);
		goback = (ImageView) findViewById(R.id.goback);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListenr() {
		goback.setOnClickListener(this);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			// finish() removes this screen and returns to the activity that started it.
			finish();
			break;
		}
	}
}
