/*
 * Makes a pager that is given no exact height as tall as the tallest child view it currently
 * holds. onMeasure measures each child with no height limit, keeps the largest height and passes
 * that to the pager as an exact height.
 */
package com.evvaria.android.ui.onboarding;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pager whose height wraps its tallest page.
 */
public class ResizableViewPager extends ViewPager {

	public ResizableViewPager(Context context) {
		super(context);
	}

	public ResizableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An exact height from the parent is kept as is. With no children the loop never runs and
		// the height becomes 0.
		if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
