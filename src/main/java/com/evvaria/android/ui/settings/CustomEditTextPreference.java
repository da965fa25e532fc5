/*
 * An EditTextPreference that shows its current text as the summary and shows an icon, read from
 * the shared image attribute, in preference_icon. The summary is set both when the row view is
 * created and on every bind, so it follows edits.
 */
package com.evvaria.android.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvaria.android.R;

public class CustomEditTextPreference extends EditTextPreference {

    /**
     * Icon resource id; it stays 0 with the context-only constructor.
     */
    private int mImageView;

    public CustomEditTextPreference(Context context) {
        super(context);
    }

    public CustomEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only the context-and-attributes constructor reads the icon; there is no defStyle
        // constructor.
        if (null != attrs) {
            setImageAttribute(attrs);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Set after super.onBindView, so the summary picks up text that changed since the view was
        // created.
        setSummary(getText());
        final ImageView icon = (ImageView) view.findViewById(R.id.preference_icon);
        if (icon != null) {
            icon.setImageResource(mImageView);
        }
    }

    private void setImageAttribute(AttributeSet attrs) {
        // Reads the image attribute from the CustomCheckBoxPreference styleable and falls back to
        // -1.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomCheckBoxPreference, 0, 0);
        mImageView = a.getResourceId(R.styleable.CustomCheckBoxPreference_image, -1);
        a.recycle();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Sets the summary before the row is built, so the first display already shows the stored
        // text.
        setSummary(getText());
        return super.onCreateView(parent);
    }
}
