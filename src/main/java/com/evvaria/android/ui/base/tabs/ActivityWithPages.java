/*
 * Lets a paged activity hear page selection and supply each page's fragment.
 */
package com.evvaria.android.ui.base.tabs;

import android.support.v4.app.Fragment;

public interface ActivityWithPages {
    void onPageSelected(int position);
    Fragment getFragmentForPage(int position);
}
