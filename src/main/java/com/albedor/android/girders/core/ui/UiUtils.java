package com.albedor.android.girders.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.albedor.android.girders.core.GirdersApp;

import java.io.InputStream;

/**
 * Utility class for various UI utilities.
 */
public final class UiUtils {

    private static final String LOG_TAG = "UiUtils";

    /**
     * Hidden constructor.
     */
    private UiUtils() {
        // NOOP
    }

    /**
     * Recursive method to enable/disable all views of a ViewGroup including sub-ViewGroups.
     * 
     * @param viewGroup
     *            The viewGroup
     * @param enable
     *            Boolean whether to enable or disable this viewGroup (true=enable; false=disable)
     */
    public static void enableDisableViewGroup(final ViewGroup viewGroup, final boolean enable) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View currentChild = viewGroup.getChildAt(i);

            currentChild.setEnabled(enable);

            final boolean isViewGroup = currentChild instanceof ViewGroup;
            if (isViewGroup) {
                enableDisableViewGroup((ViewGroup) currentChild, enable);
            }
        }
    }

    /**
     * Method to hide the soft keyboard.
     * 
     * @param view
     *            the view on where to get the window token
     */
    public static void hideKeyboard(final View view) {
        final Context context = GirdersApp.getInstance();
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Method to show the soft keyboard.
     * 
     * @param view
     *            the view the window focus
     */
    public static void showKeyboard(final View view) {
        final Context context = GirdersApp.getInstance();
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * Loads a Bitmap from an {@link InputStream}.
     * 
     * @param inputStream
     *            The inputStream
     * @return the bitmap
     */
    public static Bitmap loadBitmap(final InputStream inputStream) {
        return BitmapFactory.decodeStream(inputStream);
    }

    /**
     * Set font to the defined TextViews.
     * 
     * @param font
     *            The font to be added
     * @param boldFont
     *            If it should also set {@link Typeface#BOLD}
     * @param textViews
     *            TextViews to set the font; null entries are skipped
     */
    public static void setFont(final Typeface font, final boolean boldFont, final TextView ... textViews) {
        Typeface bold = null;
        if (boldFont) {
            bold = Typeface.create(font, Typeface.BOLD);
        }
        for (TextView textView : textViews) {
            if (textView != null) {
                boolean isBold = boldFont && textView.getTypeface() != null && textView.getTypeface().isBold();
                textView.setTypeface(isBold ? bold : font);
            }
        }
    }

    /**
     * Moves the view from one offset to another.
     *
     * @return the started animation
     */
    public static Animation startTranslateAnimation(final View view, final float fromXDelta, final float toXDelta,
            final float fromYDelta, final float toYDelta, final long durationMillis) {
        Animation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        animation.setDuration(durationMillis);
        view.startAnimation(animation);
        return animation;
    }

    /**
     * Scales the view around the pivot point given in pixels.
     *
     * @return the started animation
     */
    public static Animation startScaleAnimation(final View view, final float fromX, final float toX,
            final float fromY, final float toY, final float pivotX, final float pivotY, final long durationMillis) {
        Animation animation = new ScaleAnimation(fromX, toX, fromY, toY, pivotX, pivotY);
        animation.setDuration(durationMillis);
        view.startAnimation(animation);
        return animation;
    }

}
