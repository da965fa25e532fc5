/*
 * Follows the departures deep link that another app sends: the custom action resolves to the
 * splash screen, which hands over to home, which starts the departures screen of the stop number
 * when an installed network knows it. The opened stop is then starred to check that it reaches
 * both the Recent and the Favorites lists, and an unknown number must open nothing.
 */
package com.evvaria.android.external_link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ListFragment;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.R;
import com.evvaria.android.model.ListItem;
import com.evvaria.android.network.recent.FavoriteStationsManager;
import com.evvaria.android.network.recent.RecentStationsManager;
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
        // The splash hands over only after time passes on the main looper, so the wait ends once
        // the splash is finishing.
        waitFor(() -> splash.isFinishing());
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        Activity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Drains every activity the home screen started and skips intents without a component,
        // since only an explicit start of DeparturesActivity counts.
        for (Intent next; (next = shadowOf(homeActivity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && DeparturesActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void linkWithStopNumberOpensItsDepartures() throws Exception {
        // Both networks are installed so that the stop number is looked up across more than one of
        // them; the intent must carry the first schedule of the network that holds the stop.
        installNetwork("zh");
        installNetwork("ge");
        Intent departures = follow("8592003");
        assertEquals("8592003", departures.getStringExtra("evvaria.stationReferenceId"));
        assertEquals("Plainpalais", departures.getStringExtra("evvaria.stationName"));
        assertEquals("ge-2025-1", departures.getStringArrayListExtra("evvaria.schedules").get(0));
        DeparturesActivity stop = Robolectric.buildActivity(DeparturesActivity.class, departures).setup().get();

        // The stop opened by link, and starred, shows in Recent and in Favorites
        stop.onOptionsItemSelected(menu(stop).findItem(R.id.action_favorite));
        // Starring stores the favorite and opening the stop records it as recent, and either may
        // land only after the looper runs, so the wait polls until each list holds the one stop.
        waitFor(() -> FavoriteStationsManager.getInstance().getStations().size() == 1
                && RecentStationsManager.getInstance().getStations().size() == 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Opens each list from the drawer of a fresh home screen and reads its first row.
        for (int list : new int[] {R.string.recent, R.string.favorites}) {
            ListItem row = (ListItem) ((ListFragment) openDrawerItem(home, list)).getListView().getItemAtPosition(0);
            assertEquals("Plainpalais", row.getTitle());
        }

        // A number that no installed network knows ends at the home screen without starting
        // DeparturesActivity.
        assertNull(follow("8599999"));
    }
}
