/*
 * Follows the onboarding tour from first launch to its end. The home activity starts the tour, and
 * the next button and back key move between its five pages. A leftward swipe on the last page
 * finishes the tour and stores a flag, after which the home activity no longer starts it. Touch
 * events are built by hand and dispatched straight to the pager.
 */
package com.evvaria.android.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.R;
import com.evvaria.android.ui.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OnboardingActivityTest extends AppTestCase {

    /**
     * Sends one touch event at a fixed height of 100 px; only the horizontal position varies,
     * which is all a horizontal swipe needs.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 100, 0));
    }

    @Test
    public void showsItsPagesOnceUntilSwipedOutAtTheEnd() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), started.getComponent().getClassName());

        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, started).setup().get();
        SwipeOutAwareViewPager pager = (SwipeOutAwareViewPager) onboarding.findViewById(R.id.onboardingPager);
        // Five indicator dots, one per page.
        assertEquals(5, ((LinearLayout) onboarding.findViewById(R.id.pagesIndicatorHolder)).getChildCount());
        assertEquals(onboarding.getString(R.string.onboarding_1_title),
                ((TextView) pager.getChildAt(0).findViewById(R.id.textTitle)).getText().toString());
        View next = onboarding.findViewById(R.id.finishButton);
        // Two clicks move from page 0 to page 2, so back lands on page 1.
        next.performClick();
        next.performClick();
        // back on a later page goes a page back, not out of the tour
        onboarding.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(onboarding.isFinishing());
        for (int i = 0; i < 3; i++) {
            next.performClick();
        }
        // Idles the main looper so page changes posted during the clicks settle before the
        // position is read: page 1 plus three clicks gives page 4, the last.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, pager.getCurrentItem());
        // A finger going down at x 300 and up at x 100 moves left; on the last page this ends the
        // tour.
        touch(pager, MotionEvent.ACTION_DOWN, 300);
        touch(pager, MotionEvent.ACTION_UP, 100);
        assertTrue(onboarding.isFinishing());
        assertTrue(app.getSharedPreferencesStorage().readBoolean("hasSeenOnBoarding", false));

        // Pausing and resuming home makes it decide again; null means onboarding was not started a
        // second time.
        home.pause().resume();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }
}
