/*
 * A switch preference that also shows an icon in the view with id preference_icon. The icon comes
 * from the image attribute in the preference's XML. Each bind sets that icon again.
 */
package com.evvaria.android.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evvaria.android.R;

public class CustomCheckBoxPreference extends SwitchPreference {

    /**
     * Drawable resource id for the icon; it stays 0 when the context-only constructor is used.
     */
    private int mImageView;

    public CustomCheckBoxPreference(Context context) {
        super(context);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The image attribute is read only when XML attributes are supplied.
        if (null != attrs) {
            setImageAttribute(attrs);
        }
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (null != attrs) {
            setImageAttribute(attrs);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Layouts without a preference_icon view simply show no custom icon.
        final ImageView icon = (ImageView) view.findViewById(R.id.preference_icon);
        if (icon != null) {
            icon.setImageResource(mImageView);
        }
    }

    private void setImageAttribute(AttributeSet attrs) {
        // Uses the CustomCheckBoxPreference styleable; the other custom preferences in this
        // package read the same attribute set.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomCheckBoxPreference, 0, 0);
        // Gives -1 when the XML sets no image attribute.
        mImageView = a.getResourceId(R.styleable.CustomCheckBoxPreference_image, -1);
        // A TypedArray must be recycled once its values are read.
        a.recycle();
    }
}
