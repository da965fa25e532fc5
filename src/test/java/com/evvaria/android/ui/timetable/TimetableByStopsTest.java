/*
 * Exercises timetable flows: picking stops and a line in the home screen's timetable-by-stops
 * form, reading the hourly departure rows, and loading lines and departures while the local
 * TimetableServer is stopped and then started again. Screens hand off by intents: open taps a home
 * view and pauses home, the test builds the started activity by hand, and returnFrom feeds that
 * activity's result back to home before resuming it. The helpers open, pickStation, returnFrom and
 * showTimetable use the homeScreen and home fields, so they work only after a test has set them,
 * as the first test does. Calling start and then stop on TimetableServer leaves the server stopped
 * until start is called again.
 */
package com.evvaria.android.ui.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.R;
import com.evvaria.android.line.LineJsonParser;
import com.evvaria.android.line.model.Line;
import com.evvaria.android.model.ListItem;
import com.evvaria.android.model.PearlChainListItem;
import com.evvaria.android.station.model.Station;
import com.evvaria.android.timetable.favorites.FavoriteTimetablesManager;
import com.evvaria.android.ui.home.HomeActivity;
import com.evvaria.android.ui.lines.LinesListActivity;
import com.evvaria.android.ui.stations.departure.pearlchain.PearlChainActivity;
import com.evvaria.android.ui.stations.search.StationsSearchActivity;
import com.evvaria.stubs.server.TimetableServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

public class TimetableByStopsTest extends AppTestCase {

    /**
     * Set only by timetableOfALineBetweenTwoStops and read by open and returnFrom, which pause and
     * resume home around each child screen; the other tests leave both null and so must not call
     * those helpers.
     */
    private ActivityController<HomeActivity> homeScreen;
    private HomeActivity home;

    /**
     * Start stop, line, destination (the start stop by mistake first, which has no departures) and tomorrow; the
     * departures by hour, the next and previous day, a minute's trip and the star. The lines of the start stop are
     * fetched as soon as it is chosen, so they list even when the server can't be reached a moment later.
     */
    @Test
    public void timetableOfALineBetweenTwoStops() throws Exception {
        installNetwork("zh");
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeScreen.get();
        ListView drawer = home.getDrawerList();
        // The loop clicks every drawer item whose title equals the timetable_by_stops string; it
        // does not stop at the first match.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((ListItem) drawer.getItemAtPosition(i)).getTitle().equals(home.getString(R.string.timetable_by_stops))) {
                drawer.performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the queue of started activities drops whatever the drawer tap started, so the
        // first getNextStartedActivity in open returns the station search intent.
        shadowOf(home).clearNextStartedActivities();

        pickStation(R.id.startStationTextView, "Zürich H", "Zürich HB");
        // The sleep has to come before the server is stopped on the next line: the fetch of lines
        // started by choosing the stop needs that time to finish.
        Thread.sleep(2000);
        TimetableServer.start(TimetableServer.DEFAULT_PORT).stop();
        Intent request = open(R.id.lineTextView);
        LinesListActivity lines = Robolectric.buildActivity(LinesListActivity.class, request).setup().get();
        final ListView linesList = (ListView) lines.findViewById(R.id.linesListView);
        // The wait ends once the lines screen lists at least one line, which at this point can
        // only come from data fetched before the server stopped.
        waitFor(() -> linesList.getCount() > 0);
        // Without the server the lines of another stop come back without data; a line without colors gets the default ones.
        assertNull(app.getLineServiceWithNetworking().getLinesByStation("8591005").getData());
        assertEquals(Color.WHITE, new LineJsonParser().parse(new JSONObject("{\"id\":\"T4\",\"name\":\"4\"}")).getBgColor());
        // The server is started again here because the later steps load data from it.
        TimetableServer.start(TimetableServer.DEFAULT_PORT);
        assertEquals(3, linesList.getCount());
        assertEquals("4", ((Line) linesList.getItemAtPosition(1)).getLineName());
        linesList.performItemClick(null, 1, 0);
        returnFrom(lines, request);

        pickStation(R.id.destinationStationTextView, "Zürich H", "Zürich HB");
        // With the start stop also chosen as destination, the continue button is still enabled,
        // and the timetable shows its empty-departures view.
        assertEquals(View.VISIBLE, showTimetable().findViewById(R.id.emptyDeparturesListTextView).getVisibility());

        pickStation(R.id.destinationStationTextView, "Stadel", "Stadelhofen");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        home.findViewById(R.id.timetableDateEditText).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based like Calendar.MONTH, so the Calendar fields pass
        // straight through.
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimetableDeparturesActivity timetable = showTimetable();
        TextView date = (TextView) timetable.findViewById(R.id.dateTextView);
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");
        // endsWith lets the label carry text before the dd.MM.yyyy date.
        assertTrue(date.getText().toString().endsWith(day.format(tomorrow.getTime())));
        final ListView hours = (ListView) timetable.findViewById(R.id.departuresListView);
        // There is one row per hour of the day, so position 1 is the 01 row.
        assertEquals(24, hours.getCount());
        View oneOClock = hours.getAdapter().getView(1, null, hours);
        assertEquals("01", ((TextView) oneOClock.findViewById(R.id.departureHourTextViewCollapsed)).getText().toString());
        // Minutes in a row are joined with three spaces, and trim removes padding around them; the
        // 01 hour holds departures at 02, 22 and 42.
        assertEquals("02   22   42", ((TextView) oneOClock.findViewById(R.id.departureMinutesTextView)).getText().toString().trim());

        timetable.findViewById(R.id.rightArrowImageView).performClick();
        loaded(timetable);
        // tomorrow moves with each arrow so it tracks the date shown: +1 after the right arrow,
        // then -1 after the left, ending on the day first picked.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertTrue(date.getText().toString().endsWith(day.format(tomorrow.getTime())));
        timetable.findViewById(R.id.leftArrowImageView).performClick();
        loaded(timetable);
        tomorrow.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue(date.getText().toString().endsWith(day.format(tomorrow.getTime())));

        // The hour row is clicked first and its minutes grid is then taken from a fresh view from
        // getView; grid position 1 is the 01:22 departure, as the time extra confirms.
        hours.performItemClick(null, 1, 0);
        ((GridView) hours.getAdapter().getView(1, null, hours).findViewById(R.id.departuresGridView)).performItemClick(null, 1, 0);
        Intent trip = shadowOf(timetable).getNextStartedActivity();
        assertEquals("8591001", trip.getStringExtra("evvaria.stationReferenceId"));
        // The departure time is in seconds since midnight: 1 * 3600 + 22 * 60 = 4920 for 01:22.
        assertEquals(1 * 3600 + 22 * 60, trip.getIntExtra("evvaria.currentStationDepartureTime", -1));
        // The URL ends with /trips/1/ followed by the departure as yyyyMMdd plus T0122, built from
        // tomorrow, which the arrows left on the picked day.
        assertTrue(trip.getSerializableExtra("evvaria.realTimeTripUrl").toString().endsWith(
                "/trips/1/" + new SimpleDateFormat("yyyyMMdd").format(tomorrow.getTime()) + "T0122"));

        final ListView stops = (ListView) Robolectric.buildActivity(PearlChainActivity.class, trip).setup().get().findViewById(R.id.navigation_list);
        waitFor(() -> stops.getAdapter() != null && stops.getCount() > 0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < stops.getCount(); i++) {
            PearlChainListItem stop = (PearlChainListItem) stops.getItemAtPosition(i);
            // Stop titles are joined with commas, and * marks the current stop, so one string
            // comparison checks both the order and which stop is current.
            names.append(i > 0 ? ", " : "").append(stop.getStationType() == PearlChainListItem.STATION_TYPE_CURRENT ? "*" : "").append(stop.getTitle());
        }
        assertEquals("*Zürich HB, Central, Bellevue, Stadelhofen", names.toString());

        // The star toggle is checked by the two stop ids and the line id T4 rather than by names.
        timetable.onOptionsItemSelected(shadowOf(timetable).getOptionsMenu().findItem(R.id.favoriteTimetableToggleMenuItem));
        assertTrue(FavoriteTimetablesManager.getInstance().isTimetableFavorite("8591001", "8591005", "T4"));
    }

    /**
     * Line L1 leaves Cornavin at :28 and :58, 4 min late: the :58 one is in the next hour's row, at 02. Opened offline,
     * the timetable loads once the connection is back; the server can't be reached then, and the error's retry loads it.
     */
    @Test
    public void delayedDepartureIsInTheRowOfTheHourItShows() throws Exception {
        installNetwork("ge");
        // The intent is built by hand, so the timetable opens directly without the home form, with
        // today as the date.
        Intent request = new Intent(app, TimetableDeparturesActivity.class)
                .putExtra(TimetableDeparturesActivity.EXTRA_LINE_KEY, new Line("L1", "L1", 0xffcc001a, 0xffffffff, "85", "train"))
                .putExtra(TimetableDeparturesActivity.EXTRA_DEPARTURE_STATION_KEY,
                        new Station("8592001", null, "Cornavin", "Genève", null, 46.21, 6.14))
                .putExtra(TimetableDeparturesActivity.EXTRA_DESTINATION_STATION_KEY,
                        new Station("8592007", null, "Aéroport", "Le Grand-Saconnex", null, 46.23, 6.11))
                .putExtra(TimetableDeparturesActivity.EXTRA_DATE_KEY, new Date());
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The active network is marked disconnected before the activity is built, so the timetable
        // opens offline.
        shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        // The server is stopped as well, so the load that follows reconnection fails and leaves an
        // error dialog whose retry button is used below.
        TimetableServer.start(TimetableServer.DEFAULT_PORT).stop();
        TimetableDeparturesActivity timetable = Robolectric.buildActivity(TimetableDeparturesActivity.class, request).setup().get();
        // Advances the main looper's clock by five seconds while the network is still
        // disconnected, running anything the activity scheduled within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        loaded(timetable);
        // The load has failed, yet the progress bar is gone; loaded waits only for the bar to go,
        // not for departures.
        assertEquals(View.GONE, timetable.findViewById(R.id.progress_bar).getVisibility());
        // The server must be running before the retry is clicked, or the retry would fail again.
        TimetableServer.start(TimetableServer.DEFAULT_PORT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        loaded(timetable);
        ListView hours = (ListView) timetable.findViewById(R.id.departuresListView);
        View oneOClock = hours.getAdapter().getView(1, null, hours);
        assertEquals("01", ((TextView) oneOClock.findViewById(R.id.departureHourTextViewCollapsed)).getText().toString());
        // The 01 row holds 02, from the 00:58 departure plus 4 minutes, and 32, from 01:28 plus 4;
        // 01:58 plus 4 falls into the 02 row.
        assertEquals("02   32", ((TextView) oneOClock.findViewById(R.id.departureMinutesTextView)).getText().toString().trim());
    }

    /** The lines of a stop fail to load while the server is away; back on the screen they list, the error gone. */
    @Test
    public void linesListOnceTheServerIsBack() throws Exception {
        installNetwork("zh");
        // The server is left stopped before the screen is built, so the first load of lines for
        // stop 8591005 fails.
        TimetableServer.start(TimetableServer.DEFAULT_PORT).stop();
        ActivityController<LinesListActivity> screen = Robolectric.buildActivity(LinesListActivity.class,
                new Intent(app, LinesListActivity.class).putExtra(LinesListActivity.EXTRA_STATION, "8591005")).setup();
        final ViewGroup content = (ViewGroup) screen.get().findViewById(android.R.id.content);
        // The wait ends once the content view has two children; the last of them is the view that
        // the final assertion expects to be hidden after the reload.
        waitFor(() -> content.getChildCount() == 2);
        TimetableServer.start(TimetableServer.DEFAULT_PORT);
        // Pausing and resuming the screen, with the looper idled in between, is the step that
        // leads to the reload; the server was started just before so that the reload can succeed.
        screen.pause();
        idle();
        screen.resume();
        final ListView lines = (ListView) screen.get().findViewById(R.id.linesListView);
        waitFor(() -> lines.getCount() > 0);
        // This stop has two lines, while Zürich HB in the first test had three.
        assertEquals(2, lines.getCount());
        assertEquals(View.GONE, content.getChildAt(content.getChildCount() - 1).getVisibility());
    }

    /** Taps the view, finds the station in the search screen it opens and hands the choice back. */
    private void pickStation(int viewId, String query, String name) throws Exception {
        // open pauses home, and returnFrom at the end resumes it, so every call pairs them.
        Intent request = open(viewId);
        StationsSearchActivity search = Robolectric.buildActivity(StationsSearchActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        searchView(search.getWindow().getDecorView()).setQuery(query, false);
        final ListView results = ((ListFragment) search.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
        // The condition also requires the first title to start with the query's first letter, so a
        // list shown before the query took effect does not end the wait.
        waitFor(() -> results.getCount() > 0 && ((ListItem) results.getItemAtPosition(0)).getTitle().startsWith(query.substring(0, 1)));
        // The click goes to the result whose title equals name exactly, which can differ from the
        // query, as "Stadel" picks "Stadelhofen".
        for (int i = 0; i < results.getCount(); i++) {
            if (name.equals(((ListItem) results.getItemAtPosition(i)).getTitle())) {
                results.performItemClick(null, i, 0);
            }
        }
        // The search activity's result code and intent reach home as if that activity had
        // finished.
        returnFrom(search, request);
    }

    /** Taps the view of the home screen, which then gives way to the screen that the tap opens. */
    private Intent open(int viewId) {
        home.findViewById(viewId).performClick();
        // Pausing home mirrors the new screen covering it; the matching resume is in returnFrom.
        homeScreen.pause();
        return shadowOf(home).getNextStartedActivity();
    }

    private void returnFrom(Activity finished, Intent request) {
        // receiveResult delivers the code and data the child set to home's onActivityResult,
        // matched to the request intent; home resumes only afterwards, in the same order Android
        // uses.
        shadowOf(home).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        homeScreen.resume();
    }

    private TimetableDeparturesActivity showTimetable() throws Exception {
        View next = home.findViewById(R.id.continueToTimetableButton);
        // The check that the button is enabled confirms that the form accepted the stops and the
        // line before the click.
        assertTrue(next.isEnabled());
        next.performClick();
        // The returned activity has already finished loading, so callers can read its views
        // directly.
        return loaded(Robolectric.buildActivity(TimetableDeparturesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get());
    }

    private static TimetableDeparturesActivity loaded(final TimetableDeparturesActivity timetable) throws Exception {
        // A hidden progress bar is taken as the end of a load, whether it succeeded or failed,
        // which the offline test relies on.
        waitFor(() -> timetable.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return timetable;
    }

    private static SearchView searchView(View view) {
        // Depth-first search: children are searched before the view itself, and for views that
        // aren't groups the loop ends at once; the result is null if no SearchView exists anywhere
        // below.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof SearchView ? (SearchView) view : null;
    }
}
