package com.evvaria.android.ui.stations.departure.pearlchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.R;
import com.evvaria.android.core.TimeUtils;
import com.evvaria.android.model.DepartureListItem;
import com.evvaria.android.model.PearlChainListItem;
import com.evvaria.android.realtime.RealTimeParser;
import com.evvaria.android.service.schedule.BasicScheduleDatabaseService;
import com.evvaria.android.ui.stations.departure.DeparturesActivity;
import com.evvaria.stubs.server.TimetableServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.Predicate;
public class PearlChainActivityTest extends AppTestCase {

    /** Taps the first departure that matches and returns the intent of the trip screen it opens. */
    private static Intent tapDeparture(DeparturesActivity departures, Predicate<DepartureListItem> which) {
        ListView list = (ListView) departures.findViewById(R.id.navigation_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (which.test((DepartureListItem) list.getItemAtPosition(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return shadowOf(departures).getNextStartedActivity();
            }
        }
        throw new AssertionError("no such departure");
    }

    private static ListView stopsList(Intent trip) {
        return (ListView) Robolectric.buildActivity(PearlChainActivity.class, trip).setup().get().findViewById(R.id.navigation_list);
    }

    /**
     * Joins stop titles with ", " and marks the current stop with "*".
     */
    private static String stops(ListView list) {
        StringBuilder stops = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            PearlChainListItem stop = (PearlChainListItem) list.getItemAtPosition(i);
            stops.append(i > 0 ? ", " : "").append(stop.getStationType() == PearlChainListItem.STATION_TYPE_CURRENT ? "*" : "").append(stop.getTitle());
        }
        return stops.toString();
    }

    @Test
    public void stopsOfTripFromDatabaseAndServer() throws Exception {
        installNetwork("zh");
        installNetwork("ge");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("download_real_time_data", false).commit();
        Activity caller = Robolectric.buildActivity(Activity.class).get();
        Intent cornavin = DeparturesActivity.getDeparturesActivityIntent(caller, "8592001");
        DeparturesActivity departures = Robolectric.buildActivity(DeparturesActivity.class, cornavin).setup().get();
        idle();
        // Line 5's loop calls at Cornavin twice: the second call is chosen.
        ListView list = stopsList(tapDeparture(departures,
                d -> d.getTraversalId() == 17 && Math.floorMod(d.getDepartureTime() / 60 - d.getTraversalStartTime(), 1440) == 8));
        assertEquals("Cornavin, Nations, *Cornavin, Rive", stops(list));
        PearlChainListItem rive = (PearlChainListItem) list.getItemAtPosition(3);
        // Tapping Rive, row 3, opens departures at 8592004 that start at Rive's arrival, turned
        // into a timestamp.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        Intent riveDepartures = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals("8592004", riveDepartures.getStringExtra("evvaria.stationReferenceId"));
        assertEquals(TimeUtils.getTimestampFromSecondsSinceMidnight(rive.getArrivalTime()),
                riveDepartures.getLongExtra("evvaria.departuresFromTimestamp", 0));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("download_real_time_data", true).commit();
        departures = Robolectric.buildActivity(DeparturesActivity.class, cornavin).setup().get();
        final ListView rows = (ListView) departures.findViewById(R.id.navigation_list);
        // Row 0 is either real time or a server row once the server answer has arrived.
        waitFor(() -> ((DepartureListItem) rows.getItemAtPosition(0)).isRealTime() || ((DepartureListItem) rows.getItemAtPosition(0)).getTraversalId() == 0);
        Intent tram = tapDeparture(departures, d -> "15".equals(d.getLineName()) && d.isRealTime());
        final ListView realTimeStops = stopsList(tram);
        waitFor(() -> realTimeStops.getAdapter() != null && realTimeStops.getCount() > 0);
        String stops = stops(realTimeStops);
        assertTrue(stops, stops.equals("Plainpalais, Bel-Air, *Cornavin, Nations") || stops.equals("Nations, *Cornavin, Bel-Air, Plainpalais"));
        assertEquals(60, ((PearlChainListItem) realTimeStops.getItemAtPosition(1)).getRealTimeDifferenceInSeconds());
        // A stop flagged real time without its real time keeps its planned one; the stops take no line icons without a drawer.
        Object[] trip = RealTimeParser.getTrip("{\"trip\":{\"stops\":[{\"station\":{\"referenceId\":\"8592001\",\"name\":\"Cornavin\"},"
                + "\"arrivalTimeWithSeconds\":\"20250101T120000\",\"real_time\":\"true\"}]}}", "8592001", -1);
        // A stop flagged real time but lacking a real-time value yields false in trip[1], and
        // trip[0] keeps the single stop.
        assertEquals(false, trip[1]);
        assertEquals(1, ((PearlChainListItem[]) trip[0]).length);
        // Called with a null third argument and with no assertion, so the call only has to return
        // without throwing.
        new BasicScheduleDatabaseService(app, app.getDatabaseManager(), null, app.getLineManager()).getPearlChainLineIcons(
                app.getScheduleManager().getActiveSchedule("ge", System.currentTimeMillis()), (PearlChainListItem[]) trip[0]);

        // Without the server the real-time trip can't load: the screen says so.
        TimetableServer.start(TimetableServer.DEFAULT_PORT).stop();
        final Activity offline = (Activity) stopsList(tram).getContext();
        waitFor(() -> offline.findViewById(R.id.error_message_title) != null);
        assertEquals(offline.getString(R.string.error_loading_realtime_trip),
                ((TextView) offline.findViewById(R.id.error_message_title)).getText().toString());
        // Dismissed, the message is shown anew when the next minute's reload fails too.
        final View dismissed = offline.findViewById(R.id.error_message_title);
        ((View) dismissed.getParent().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> offline.findViewById(R.id.error_message_title) != dismissed);
        assertTrue(offline.findViewById(R.id.error_message_title) != dismissed);
    }
}
