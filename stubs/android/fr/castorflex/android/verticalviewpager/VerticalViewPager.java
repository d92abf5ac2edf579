package fr.castorflex.android.verticalviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the VerticalViewPager library (not served): a support ViewPager whose pages are
 * stacked top to bottom. Touches are handed to the pager with X and Y swapped, pages are drawn
 * swapped back, and a child that can still scroll vertically gets the gesture first.
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPageTransformer(true, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				page.setTranslationX(page.getWidth() * -position);
				page.setTranslationY(position * page.getHeight());
			}
		});
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// dx arrives swapped: it is the vertical move of the finger.
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			int scrollX = v.getScrollX();
			int scrollY = v.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				int cx = x + scrollX - child.getLeft();
				int cy = y + scrollY - child.getTop();
				if (cx >= 0 && cx < child.getWidth() && cy >= 0 && cy < child.getHeight()
						&& canScroll(child, true, dx, cx, cy)) {
					return true;
				}
			}
		}
		return checkV && v.canScrollVertically(-dx);
	}

	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		float newX = height == 0 ? 0 : (ev.getY() / height) * width;
		float newY = width == 0 ? 0 : (ev.getX() / width) * height;
		ev.setLocation(newX, newY);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}
}
