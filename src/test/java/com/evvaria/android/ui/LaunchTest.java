/*
 * Checks where the splash screen leads: to the welcome screen while no network is installed, to
 * home once one is, and nowhere when back is pressed before it hands over.
 */
package com.evvaria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.ui.home.HomeActivity;
import com.evvaria.android.ui.home.WelcomeScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class LaunchTest extends AppTestCase {

    /**
     * Returns the class name of the first activity the splash starts, after waiting until the
     * splash is finishing.
     */
    private String launch() throws Exception {
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void firstStartLeadsToWelcomeScreen() throws Exception {
        // The base class gives each test a new application with empty storage, so this is a first
        // start.
        assertEquals(WelcomeScreenActivity.class.getName(), launch());
    }

    @Test
    public void startWithInstalledNetworkLeadsHome() throws Exception {
        installNetwork("zh");
        assertEquals(HomeActivity.class.getName(), launch());
    }

    @Test
    public void backDuringTheSplashOpensNoOtherScreen() throws Exception {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Two seconds of the main looper's clock let any delayed start run, so the null shows that
        // none was still scheduled after the destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
