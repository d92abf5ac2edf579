/*
 * Dialog created through the static create factory with a theme and then configured by chained
 * calls: setContentVw sets the view and setGravity docks the window. Each call returns the same
 * dialog, so they can be strung together before show.
 */
package com.nordetro.client.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 装入任意内容视图的对话框，可停靠在屏幕底部（规格、数量选择框用）
 */
public class CustomDialog extends Dialog {

	/**
	 * 对话框停靠的位置
	 */
	public enum CGravity {
		BOTTOM(Gravity.BOTTOM);

		/**
		 * Holds the android.view.Gravity constant that setGravity passes to the window.
		 */
		private final int gravity;

		CGravity(int gravity) {
			this.gravity = gravity;
		}
	}

	private CustomDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static CustomDialog create(Context context, int themeResId) {
		return new CustomDialog(context, themeResId);
	}

	public CustomDialog setContentVw(View view) {
		setContentView(view);
		return this;
	}

	/**
	 * 停靠到指定位置，宽度铺满屏幕
	 */
	public CustomDialog setGravity(CGravity cGravity) {
		Window window = getWindow();
		window.setGravity(cGravity.gravity);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Width is forced to fill the screen and height to wrap the content; the changed
		// attributes only take effect once written back through setAttributes.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		return this;
	}
}
