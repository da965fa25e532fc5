package com.evvaria.android.ui.base.tabs;

//Indicates that the fragment reacts when is shown or hidden
public interface PageFragment {
    // selected and visible on screen
    void onPageSelected();
    void onPageDeselected();
}
