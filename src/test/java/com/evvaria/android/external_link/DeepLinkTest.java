package com.evvaria.android.external_link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.ui.SplashScreenActivity;
import com.evvaria.android.ui.home.HomeActivity;
import com.evvaria.android.ui.stations.departure.DeparturesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeepLinkTest extends AppTestCase {

    /** Sends the link to the app as another app does and returns the departures screen it opens, or null. */
    private Intent follow(String stopNumber) throws Exception {
        Intent link = new Intent("com.evvaria.android.SHOW_DEPARTURES").putExtra("departureDidokNumber", stopNumber);
        assertEquals(SplashScreenActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, link).setup().get();
        waitFor(() -> splash.isFinishing());
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        Activity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        for (Intent next; (next = shadowOf(homeActivity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && DeparturesActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void linkWithStopNumberOpensItsDepartures() throws Exception {
        installNetwork("zh");
        installNetwork("ge");
        Intent departures = follow("8592003");
        assertEquals("8592003", departures.getStringExtra("evvaria.stationReferenceId"));
        assertEquals("Plainpalais, Genève", departures.getStringExtra("evvaria.stationName"));
        assertEquals("ge-2025-1", departures.getStringArrayListExtra("evvaria.schedules").get(0));
        Robolectric.buildActivity(DeparturesActivity.class, departures).setup();

        assertNull(follow("8599999"));
    }
}
