package com.evvaria.android.ui.timetable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * Custom {@link GridView} implementation which is aware of its wrapping behavior. If its height is set to
 * {@link ViewGroup.LayoutParams#WRAP_CONTENT}, the grid view measures itself to the full height of its content,
 * so that it can be placed inside a scrolling container.
 */
public class MeasureAwareGridView extends GridView {
    public MeasureAwareGridView(Context context) {
        super(context);
    }

    public MeasureAwareGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureAwareGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MeasureAwareGridView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = heightMeasureSpec;

        if (getLayoutParams()
                .height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Build size specification with two right shifts, so that the
            // size fits into the size bits of the measure spec
            height = (Integer.MAX_VALUE >> 2);
            height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, height);
    }
}
