/*
 * Dialog in the transparent style that shows one image spun by the loading_rotate animation.
 * Showing the dialog does not start the spin; startAnimation starts it and stopAnimation clears
 * it. The layout and animation are loaded once in the constructor.
 */
package com.nordetro.client.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.nordetro.client.R;

/**
 * 页面加载框：转动的加载图标
 */
public class MyLoadingNowPageDialog extends Dialog {
	private ImageView loadingImage;
	private Animation rotate;

	public MyLoadingNowPageDialog(Context context) {
		super(context, R.style.transparentDialog);
		setContentView(R.layout.dialog_loading_now_page);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		rotate = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
	}

	public void startAnimation() {
		loadingImage.startAnimation(rotate);
	}

	public void stopAnimation() {
		loadingImage.clearAnimation();
	}
}
