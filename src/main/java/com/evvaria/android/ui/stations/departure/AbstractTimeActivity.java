/*
 * Base activity for departure-time screens. It reads station extras, holds the choice between
 * relative and absolute times, and passes that choice to the listAdapter that subclasses provide.
 * The mode is loaded from shared preferences in onResume, toggled by changeTimeFormat, and written
 * back in onPause only after a toggle. forceAbsoluteTime overrides everything, keeping the mode
 * absolute. The menu offers search, locate me, the time toggle and a tickets item, which is
 * visible only when the schedule's network has a ticket app.
 */
package com.evvaria.android.ui.stations.departure;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.evvaria.android.App;
import com.evvaria.android.Configuration;
import com.evvaria.android.R;
import com.evvaria.android.network.model.Network;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.network.model.TicketApp;
import com.evvaria.android.ui.TicketingAppStarter;
import com.evvaria.android.ui.home.HomeActivity;
import com.evvaria.android.ui.stations.AbstractScheduleActivity;
import com.evvaria.android.ui.stations.search.StationsSearchActivity;

public abstract class AbstractTimeActivity extends AbstractScheduleActivity implements
        AbsListView.OnScrollListener {

    private static final String LOG_TAG = "ATimeActivity";

    public static final String INTENT_EXTRAS_KEY_STATION_ID = "evvaria.stationId";

    public static final String INTENT_EXTRAS_KEY_FORCE_ABSOLUTE_TIMES = "evvaria.absoluteTimes";

    public static final String INTENT_EXTRAS_KEY_STATION_NAME = "evvaria.stationName";

    public static final String INTENT_EXTRAS_KEY_STATION_CITY = "evvaria.stationCity";

    public static final String INTENT_EXTRAS_KEY_REAL_TIME_TRIP_URL = "evvaria.realTimeTripUrl";

    public static final String INTENT_EXTRAS_KEY_STATION_REFERENCE_ID = "evvaria.stationReferenceId";
    
    /**
     * 60 * 1000 ms is one minute.
     */
    protected static final int FETCH_DATA_INTERVAL = 60 * 1000;

    protected int stationId;

    protected boolean forceAbsoluteTime;

    protected String stationName;

    protected String stationCity;

    protected String stationReferenceId;

    protected AbsListView navigationView;

    private boolean addedToFavorites = false;

    protected boolean timeModeRelative;

    /**
     * Subclasses set this; the code here checks it for null before each use.
     */
    protected AbstractTimeListItemAdapter<?> listAdapter;

    /**
     * Lets onPause skip writing the preference unless the user toggled the mode.
     */
    private boolean timeModeChanged;

    protected SharedPreferences sharedPreferences;
    
    /**
     * Set on any scroll state change and never reset here.
     */
    protected boolean userScrolledList = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            Intent intent = new Intent(this, StationsSearchActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_locate_me) {
            HomeActivity.showLocateMe(this);
            return true;
        } else if (id == R.id.action_time_format) {
            changeTimeFormat();
            return true;
        } else if (id == R.id.action_tickets) {
            startTicketsActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void startTicketsActivity() {
        Network network = findNetwork();
        if (network != null) {
            TicketApp ticketApp = network.getTicketApp();
            if (ticketApp != null) {
                TicketingAppStarter appStarter = App.getInstance().getTicketingAppStarter();
                String packageName = ticketApp.getPackageName();
                // The same market URL goes into the intent and into the fallback dialog.
                String marketUrl = appStarter.getMarketUrlForPackage(packageName);
                Intent i = appStarter.buildIntent(this,
                        packageName,
                        ticketApp.getAction(),
                        ticketApp.getDepartureStationParameterName(),
                        stationReferenceId,
                        marketUrl);
                // When buildIntent returns null, nothing is started.
                if (i != null) {
                    appStarter.startTicketingIntentOrShowDialog(this, i, marketUrl);
                }
            }
        }
    }

    private Network findNetwork() {
        Schedule schedule = this.getSchedule();
        if (schedule != null) {
            return schedule.getNetwork();
        }
        return null;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Unlike the tickets item, this item is not null-checked, so the menu must contain
        // action_time_format.
        MenuItem item = menu.findItem(R.id.action_time_format);

        // Icon and title offer the other mode: in relative mode the item is titled for absolute
        // time.
        item.setIcon(this.timeModeRelative ? R.drawable.ic_action_time_dark : R.drawable.ic_action_time_relative_dark);
        item.setTitle(this.timeModeRelative ? R.string.time_format_absolute
                : R.string.time_format_relative);

        MenuItem itemTickets = menu.findItem(R.id.action_tickets);
        if (itemTickets != null) {
            if (this.shouldDisplayTicketsLink()) {
                itemTickets.setVisible(true);
            }
            else {
                itemTickets.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();

        // Defaults to -1 when the extra is missing; the extras bundle itself must be present.
        this.stationId = b.getInt(INTENT_EXTRAS_KEY_STATION_ID, -1);
        this.stationReferenceId = b.getString(INTENT_EXTRAS_KEY_STATION_REFERENCE_ID);
        this.forceAbsoluteTime = b.getBoolean(INTENT_EXTRAS_KEY_FORCE_ABSOLUTE_TIMES, false);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private boolean shouldDisplayTicketsLink() {
        Network network = findNetwork();
        if (network != null) {
            TicketApp ticketApp = network.getTicketApp();
            if (ticketApp != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.loadTimeMode();

        // Brings an existing adapter in line with a mode that changed while the screen was paused,
        // such as a preference saved by another time screen.
        if (this.listAdapter != null) {
            if (this.listAdapter.isTimeModeRelative() != this.timeModeRelative) {
                this.listAdapter.setTimeModeRelative(this.timeModeRelative);
                this.listAdapter.notifyDataSetChanged();
            }
        }
    }

    public void changeTimeFormat() {
        // Relative becomes absolute, and absolute becomes relative unless forceAbsoluteTime is
        // set, in which case the result is always absolute.
        this.timeModeRelative = !this.timeModeRelative && !this.forceAbsoluteTime;
        this.timeModeChanged = true;

        if (this.listAdapter != null) {
            this.listAdapter.setTimeModeRelative(this.timeModeRelative);
            this.listAdapter.notifyDataSetChanged();
        }

        // Rebuilds the menu so that onPrepareOptionsMenu refreshes the toggle's icon and title.
        invalidateOptionsMenu();
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.userScrolledList = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (this.timeModeChanged) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Stored as the string "true" or "false", which loadTimeMode parses back.
            editor.putString("time_format", String.valueOf(this.timeModeRelative));
            editor.commit();
        }
    }

    private void loadTimeMode() {
        final Boolean defaultRelative = Configuration.isDefaultTimeModeRelative();
        // Boolean.valueOf gives true only for "true" in any case; the Configuration default
        // applies when nothing is saved, and forceAbsoluteTime still forces absolute.
        timeModeRelative = Boolean.valueOf(sharedPreferences.getString("time_format",
                defaultRelative.toString()))
                && !this.forceAbsoluteTime;
    }

}
