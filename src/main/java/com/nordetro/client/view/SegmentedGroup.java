/*
 * Restyles a horizontal RadioGroup's children as joined segments: each child gets a state-list
 * background and state-dependent text colour built from mainColor and white. The styling runs only
 * from onFinishInflate, so only children present after inflation receive it.
 */
package com.nordetro.client.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nordetro.client.R;

/**
 * 分段选择按钮组：横排的单选按钮连成一条，两端圆角；选中的一段用主色填充、白字，其余白底、主色字
 */
public class SegmentedGroup extends RadioGroup {
	private int mainColor;
	private int white;
	private float radius;
	private int strokeWidth;

	public SegmentedGroup(Context context) {
		super(context);
		init(context);
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mainColor = context.getResources().getColor(R.color.mainColor);
		white = context.getResources().getColor(R.color.white);
		float density = context.getResources().getDisplayMetrics().density;
		// 5dp corner radius in pixels; for example density 2 gives a 10px radius and a 2px stroke.
		// Math.max keeps the stroke at least 1px at densities below 1.
		radius = 5 * density;
		strokeWidth = Math.max(1, (int) density);
		setOrientation(HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateBackground();
	}

	/**
	 * 按按钮的位置（第一个、中间、最后一个）设置各段的背景和文字颜色
	 */
	private void updateBackground() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Radii come in (x,y) pairs for top-left, top-right, bottom-right and bottom-left. The
			// first child rounds its left corners and the last its right corners; a single child
			// rounds all four, and middle children stay square.
			float left = i == 0 ? radius : 0;
			float right = i == count - 1 ? radius : 0;
			float[] radii = {left, left, right, right, right, right, left, left};
			StateListDrawable background = new StateListDrawable();
			// The checked state is added first because StateListDrawable uses the first matching
			// entry, and the empty state set matches everything.
			background.addState(new int[]{android.R.attr.state_checked}, segment(radii, mainColor));
			background.addState(new int[]{}, segment(radii, white));
			child.setBackground(background);
			if (child instanceof RadioButton) {
				RadioButton button = (RadioButton) child;
				// Removes the radio circle, so only the styled segment shows.
				button.setButtonDrawable(null);
				button.setTextColor(new ColorStateList(
						new int[][]{{android.R.attr.state_checked}, {}},
						new int[]{white, mainColor}));
			}
		}
	}

	private GradientDrawable segment(float[] radii, int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadii(radii);
		drawable.setColor(color);
		// Every segment, checked or not, has a mainColor border.
		drawable.setStroke(strokeWidth, mainColor);
		return drawable;
	}
}
