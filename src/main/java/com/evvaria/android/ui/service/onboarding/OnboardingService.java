/*
 * Holds the onboarding on/off flag and the number of onboarding pages. The flag is read from App
 * when the service is constructed. The page count defaults to 5 until getPagerAdapter builds an
 * OnBoardingAdapter and takes the adapter's own count.
 */
package com.evvaria.android.ui.service.onboarding;

import android.support.v4.app.FragmentManager;

import com.evvaria.android.App;
import com.evvaria.android.ui.onboarding.OnBoardingAdapter;

public class OnboardingService {

    /**
     * This is what getPageCount returns before getPagerAdapter has been called.
     */
    private int pageCount = 5;
    /**
     * Read once per instance; setEnabled changes only this object, not the App setting.
     */
    private boolean enabled = App.getInstance().isOnboardingEnabled();

    public boolean isEnabled() {
        return enabled;
    }

    public OnBoardingAdapter getPagerAdapter(FragmentManager fragmentManager) {
        // The adapter receives this service, and the page count is then taken from the adapter.
        final OnBoardingAdapter pagerAdapter = new OnBoardingAdapter(fragmentManager, this);
        pageCount = pagerAdapter.getCount();
        return pagerAdapter;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static final String HAS_SEEN_ONBOARDING_KEY = "hasSeenOnBoarding";
}
