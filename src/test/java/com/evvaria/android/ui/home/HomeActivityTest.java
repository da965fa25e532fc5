/*
 * Drives the home screen's navigation drawer through helpers that tap a row by its title and read
 * the fragment in the content frame and the checked row. The test opens each drawer item and
 * checks the fragment it shows and the row marked checked. It also checks the image that aged
 * schedules put on the info row, and that About starts an activity instead of showing a fragment.
 */
package com.evvaria.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.R;
import com.evvaria.android.ui.list.ListItemWithImage;
import com.evvaria.android.ui.maps.MapsFragment;
import com.evvaria.android.ui.locateme.LocateMeFragment;
import com.evvaria.android.ui.stations.StationGroupsFragment;
import com.evvaria.android.ui.timetables.ManageTimetablesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends AppTestCase {

    public static Fragment shown(HomeActivity home) {
        // Fragment transactions commit on the main looper, so it runs first for the fragment of
        // the last tap to be in the frame.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the drawer row with the given title. */
    public static void tap(HomeActivity home, int title) {
        ListView drawer = home.getDrawerList();
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((ListItemWithImage) drawer.getItemAtPosition(i)).getTitle().equals(home.getString(title))) {
                // Passes no row view and uses the position as the id. Unlike AppTestCase.click it
                // neither builds the row nor runs the looper, so callers read the result through
                // shown.
                drawer.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(home.getString(title));
    }

    static ListItemWithImage checked(HomeActivity home) {
        ListView drawer = home.getDrawerList();
        // The checked position marks the screen last shown in the frame, not merely the row last
        // tapped, as the About check at the end relies on.
        return (ListItemWithImage) drawer.getItemAtPosition(drawer.getCheckedItemPosition());
    }

    @Test
    public void opensEachDrawerItemsScreenAndBadgesUpdates() throws Exception {
        installNetwork("zh");
        // Making the installed schedules older than the server's is what gives the info row the
        // image checked below.
        ageInstalledSchedules();
        app.getSharedPreferencesStorage().storeBoolean("hasSeenOnBoarding", true);
        // a start screen this version doesn't know: the default one opens
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("startScreen", "map").commit();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(shown(home) instanceof LocateMeFragment);
        tap(home, R.string.stations);
        assertTrue(shown(home) instanceof StationGroupsFragment);
        assertEquals(home.getString(R.string.stations), checked(home).getTitle());
        tap(home, R.string.maps);
        assertTrue(shown(home) instanceof MapsFragment);
        assertEquals(home.getString(R.string.maps), checked(home).getTitle());
        tap(home, R.string.info);
        assertTrue(shown(home) instanceof ManageTimetablesFragment);
        assertNotNull(checked(home).getImageDrawable());
        tap(home, R.string.about);
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(home.getString(R.string.info), checked(home).getTitle());
    }
}
