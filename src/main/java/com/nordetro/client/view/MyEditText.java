/*
 * Only when its text can scroll in either direction does it stop its parents intercepting, so the
 * text scrolls inside the box. On UP or CANCEL it lets go again, so the next gesture can scroll
 * the list. When the text fits, parent behaviour is left unchanged.
 */
package com.nordetro.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 列表行里的输入框：触摸时外层列表不拦截手势，多行内容可以在框内滚动
 */
public class MyEditText extends EditText {

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (canScrollVertically(1) || canScrollVertically(-1)) {
			getParent().requestDisallowInterceptTouchEvent(true);
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
		}
		return super.onTouchEvent(event);
	}
}
