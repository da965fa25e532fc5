/*
 * A ListPreference whose summary shows the label of the selected entry, plus an icon read from the
 * shared image attribute. The summary is set when the row is created, when it is bound, and after
 * the choice dialog closes, so a new selection shows at once.
 */
package com.evvaria.android.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvaria.android.R;

public class CustomListPreference extends ListPreference {

    /**
     * Icon resource id; 0 unless it is read from XML attributes.
     */
    private int mImageView;

    public CustomListPreference(Context context) {
        super(context);
    }

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (null != attrs) {
            setImageAttribute(attrs);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // getEntry gives the display label for the stored value, not the stored value itself.
        setSummary(getEntry());
        final ImageView icon = (ImageView) view.findViewById(R.id.preference_icon);
        if (icon != null) {
            icon.setImageResource(mImageView);
        }
    }

    private void setImageAttribute(AttributeSet attrs) {
        // Uses the same styleable and the same -1 fallback as the other custom preferences.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomCheckBoxPreference, 0, 0);
        mImageView = a.getResourceId(R.styleable.CustomCheckBoxPreference_image, -1);
        a.recycle();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // super stores the chosen value when the result is positive, so the summary is refreshed
        // after it.
        super.onDialogClosed(positiveResult);
        setSummary(getEntry());
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Sets the summary before the row view is built, so the first display shows the current
        // choice.
        setSummary(getEntry());
        return super.onCreateView(parent);
    }
}
