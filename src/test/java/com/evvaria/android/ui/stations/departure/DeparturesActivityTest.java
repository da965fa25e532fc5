/*
 * Exercises DeparturesActivity at Zürich HB. With real time off, rows come from the database and
 * the offline warning shows; an empty server answer keeps them, and the minute refresh sets a new
 * adapter. With real time on, server rows replace them and carry delays and an alert. The menu
 * then switches the time format, adds and removes the favourite, and opens nearby stations with
 * the radius passed in. A stop without trips falls back to the extended search, widened twice.
 */
package com.evvaria.android.ui.stations.departure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.R;
import com.evvaria.android.model.DepartureListItem;
import com.evvaria.android.network.recent.FavoriteStationsManager;
import com.evvaria.android.network.schedule.DeparturesFromServer;
import com.evvaria.android.ui.locateme.NearbyStationsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

public class DeparturesActivityTest extends AppTestCase {

    /**
     * Renders row 0 through the adapter, so the time text can be read without a laid-out list.
     */
    private static String firstTime(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.departure_item_departure_time)).getText().toString();
    }

    private static String alert(Activity departures) {
        return ((TextView) departures.findViewById(R.id.service_alert_title)).getText().toString();
    }

    @Test
    public void departuresFromDatabaseThenServerWithFavoriteTimeModeNearbyAndExtendedSearch() throws Exception {
        installNetwork("zh");
        installNetwork("ge");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("download_real_time_data", false).commit();
        Activity caller = Robolectric.buildActivity(Activity.class).get();
        Intent intent = DeparturesActivity.getDeparturesActivityIntent(caller, "8591001")
                .putExtra(DeparturesActivity.INTENT_EXTRAS_KEY_NEARBY_STATION_RADIUS, 500);
        ActivityController<DeparturesActivity> controller = Robolectric.buildActivity(DeparturesActivity.class, intent).setup();
        DeparturesActivity hb = controller.get();
        idle();
        final ListView list = (ListView) hb.findViewById(R.id.navigation_list);
        Set<String> lines = new TreeSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            DepartureListItem departure = (DepartureListItem) list.getItemAtPosition(i);
            // Database rows have a positive traversal id and are never real time.
            assertTrue(departure.getTraversalId() > 0 && !departure.isRealTime());
            lines.add(departure.getLineName());
        }
        // The TreeSet sorts line names as strings, which puts "31" before "4".
        assertEquals("[31, 4, S5]", lines.toString());
        assertEquals(hb.getString(R.string.offile_timetable_warning_title), alert(hb));
        // The server answers with no departures: the database rows stay, and the minute's refresh reloads them.
        hb.fetchDataAndUpdateUi(new DeparturesFromServer(new DepartureListItem[0], null));
        Object shown = list.getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(shown != list.getAdapter());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("download_real_time_data", true).commit();
        // Pause and resume pick up the changed preference. The test waits until row 0 is a server
        // row, with traversal id 0.
        controller.pause().resume();
        waitFor(() -> ((DepartureListItem) list.getItemAtPosition(0)).getTraversalId() == 0);
        for (int i = 0; i < list.getCount(); i++) {
            DepartureListItem departure = (DepartureListItem) list.getItemAtPosition(i);
            // The line name is the failure message. Every line except 31 is real time, and only S5
            // is 120 seconds late.
            assertEquals(departure.getLineName(), !"31".equals(departure.getLineName()), departure.isRealTime());
            assertEquals(departure.getLineName().equals("S5") ? 120 : 0, departure.getRealTimeDifferenceInSeconds());
        }
        assertEquals("Bauarbeiten am Bellevue", alert(hb));

        Menu menu = menu(hb);
        // The default format is a clock time such as "12:34". After the toggle it is minutes, such
        // as "5'".
        assertTrue(firstTime(list), firstTime(list).matches("\\d+:\\d\\d.*"));
        hb.onOptionsItemSelected(menu.findItem(R.id.action_time_format));
        assertTrue(firstTime(list), firstTime(list).matches("\\d+'"));

        hb.onOptionsItemSelected(menu.findItem(R.id.action_favorite));
        // Adding a favourite completes later, so the test waits on the shared
        // FavoriteStationsManager. The menu title then reads remove.
        waitFor(() -> FavoriteStationsManager.getInstance().getStations().size() == 1);
        assertEquals("8591001", FavoriteStationsManager.getInstance().getStations().get(0).getStationReferenceId());
        assertEquals(hb.getString(R.string.remove_from_favorites), menu(hb).findItem(R.id.action_favorite).getTitle());
        hb.onOptionsItemSelected(menu.findItem(R.id.action_favorite));
        waitFor(() -> FavoriteStationsManager.getInstance().getStations().isEmpty());
        assertTrue(FavoriteStationsManager.getInstance().getStations().isEmpty());

        hb.onOptionsItemSelected(menu.findItem(R.id.action_show_nearby_stations));
        Intent nearby = shadowOf(hb).getNextStartedActivity();
        assertEquals(NearbyStationsActivity.class.getName(), nearby.getComponent().getClassName());
        assertEquals(500, nearby.getIntExtra("evvaria.nearbyStationRadius", 0));

        // A stop where no trip calls: the list gives way to the extended search, widened twice.
        DeparturesActivity closed = Robolectric.buildActivity(DeparturesActivity.class,
                DeparturesActivity.getDeparturesActivityIntent(caller, "8591008")).setup().get();
        idle();
        assertEquals(View.GONE, closed.findViewById(R.id.navigation_list).getVisibility());
        TextView text = (TextView) closed.findViewById(R.id.extendedSearchText);
        View button = closed.findViewById(R.id.extendedSearchButton);
        button.performClick();
        idle();
        assertEquals(closed.getString(R.string.no_departures_in_the_next_x_hours, 6), text.getText().toString());
        button.performClick();
        idle();
        assertEquals(closed.getString(R.string.no_departures_in_the_next_x_hours, 24), text.getText().toString());
        assertEquals(View.INVISIBLE, button.getVisibility());
    }
}
