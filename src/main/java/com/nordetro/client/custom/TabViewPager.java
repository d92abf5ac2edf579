/*
 * ViewPager with touch handling switched off: it never intercepts and never consumes touches, so
 * children receive every event and pages change only from code.
 */
package com.nordetro.client.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主页的页面容器：不能左右滑动，只由底部的选项按钮切换页面（setCurrentItem）
 */
public class TabViewPager extends ViewPager {

	public TabViewPager(Context context) {
		super(context);
	}

	public TabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 不拦截触摸事件，子控件照常收到
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	// 不处理滑动
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
