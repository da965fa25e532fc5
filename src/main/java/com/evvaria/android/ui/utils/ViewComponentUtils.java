/*
 * Builds a title whose line label, padded by a space on each side, is highlighted in the line's
 * background and text colors, followed by the station name.
 */
package com.evvaria.android.ui.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

public final class ViewComponentUtils {
    private ViewComponentUtils() {
    }

    public static CharSequence getTitleWithLineAndStation(String line, String station,
                                                          int linebgcolor, int linetextcolor) {
        line = line != null ? line : "";
        Spannable spansText = SpannableString.valueOf(" " + line + "  " + station);
        // The end index line.length()+2 covers the leading space, the label and one space: line
        // "12" and station "Centro" give " 12  Centro", colored over " 12 ".
        spansText.setSpan(new BackgroundColorSpan(linebgcolor), 0, line.length() + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spansText.setSpan(new ForegroundColorSpan(linetextcolor), 0, line.length() + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spansText;
    }
}
