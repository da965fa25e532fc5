package com.evvaria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.ui.home.HomeActivity;
import com.evvaria.android.ui.home.WelcomeScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestCase {

    private String launch() throws Exception {
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void firstStartLeadsToWelcomeScreen() throws Exception {
        assertEquals(WelcomeScreenActivity.class.getName(), launch());
    }

    @Test
    public void startWithInstalledNetworkLeadsHome() throws Exception {
        installNetwork("zh");
        assertEquals(HomeActivity.class.getName(), launch());
    }
}
