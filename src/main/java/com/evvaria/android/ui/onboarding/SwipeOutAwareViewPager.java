package com.evvaria.android.ui.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeOutAwareViewPager extends ResizableViewPager {
	private float dragX;
	private OnSwipeOutListener overscrollListener;

	public SwipeOutAwareViewPager(Context context) {
		super(context);
	}

	public SwipeOutAwareViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only add swipe out ability to last fragment
		if (getCurrentItem() == getAdapter().getCount() - 1) {
			int action = event.getAction();
			float x = event.getX();
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					dragX = x;
					break;
				case MotionEvent.ACTION_UP:
					if (x < dragX) {
						if (overscrollListener != null) {
							overscrollListener.onSwipeOutAtEnd();
						}
					}else{
						dragX=0;
					}
					break;
			}

		} else {
			dragX = 0;
		}

		return super.onTouchEvent(event);
	}

	public void setOnSwipeOutListener(OnSwipeOutListener listener) {
		overscrollListener = listener;
	}

	/**
	 * The callback interface to detect overscrolling.
	 */
	public interface OnSwipeOutListener {

		/**
		 * Will be called when the viewpager detects an overscroll at the end.
		 */
		void onSwipeOutAtEnd();
	}
}
