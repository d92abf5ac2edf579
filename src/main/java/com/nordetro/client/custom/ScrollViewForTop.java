/*
 * Tracks the last touch Y in dispatchTouchEvent and, on each upward finger move once the view
 * cannot scroll further down, lets its parent intercept again. Example: lastY 500 and a new y of
 * 480 at the bottom release the parent.
 */
package com.nordetro.client.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 商品详情第一页的滚动视图：先自己滚动；滚到底部后继续上拉，手势交给外层的上下翻页容器，翻到第二页
 */
public class ScrollViewForTop extends ScrollView {
	private float lastY;

	public ScrollViewForTop(Context context) {
		super(context);
	}

	public ScrollViewForTop(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			// 手指上移且已在底部：放开外层容器
			if (y < lastY && !canScrollVertically(1)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			lastY = y;
			break;
		default:
			break;
		}
		// The event always continues to ScrollView's own handling; this method only changes
		// whether the parent may intercept.
		return super.dispatchTouchEvent(ev);
	}
}
