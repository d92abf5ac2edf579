/*
 * Claims the gesture from its parents on touch down. Once the finger has moved farther vertically
 * than horizontally from the down point, it releases the gesture so the outer page can scroll.
 * Example: down at (100,100), move to (110,140) gives dy 40 > dx 10, so the parent may intercept.
 */
package com.nordetro.client.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页里横向滚动的列表：它在上下滚动的页面里，横向拖动时不让外层页面抢走手势
 */
public class HomeRecyclerView extends RecyclerView {
	private float downX;
	private float downY;

	public HomeRecyclerView(Context context) {
		super(context);
	}

	public HomeRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// The request passes up through every ancestor, not only the direct parent.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// 竖向拖动交给外层页面
			if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
