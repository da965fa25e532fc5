/*
 * Hosts the station search screen. It picks which search fragment to show from the launch extras,
 * attaches a search manager to it and connects the action-bar search view to that manager. With
 * the API-search extra, stations come from the network: loading starts when the connectivity
 * delegate reports a connection, a retry is offered from an error dialog, and the delegate is
 * stopped on pause. Otherwise the local list is loaded once at creation. The manager receives the
 * same fragment that is placed in the content area, so its results update the visible list.
 */
package com.evvaria.android.ui.stations.search;

import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvaria.android.App;
import com.evvaria.android.R;
import com.evvaria.android.core.ConnectionUtils;
import com.evvaria.android.ui.AbstractStandardActivity;
import com.evvaria.android.ui.MessageUtils;
import com.evvaria.android.ui.base.NetworkConnectionAwareDelegate;
import com.evvaria.android.ui.settings.SelectFavoriteStationFragment;

public class StationsSearchActivity extends AbstractStandardActivity {

    private static final String LOG_TAG = "StationsSearchActivity";
    private static final String RESULTS_FRAGMENT_TAG = "stationsSearchResultF";

    public static final String EXTRA_LINE_ID = "lineId";
    public static final String EXTRA_SEARCH_STATIONS_FROM_API = "stationsFromApi";
    public static final String EXTRA_SELECT_STATION_FOR_WIDGET = "selectStationWidget";
    public static final String SELECT_FAVORITE_WATCH_ACTIVITY = "select_favorite_watch_activity";

    private StationSearchManager stationSearchManager;
    private NetworkConnectionAwareDelegate networkConnectionAwareDelegate;
    /**
     * True only when the intent carries EXTRA_SEARCH_STATIONS_FROM_API; onResume and onPause use
     * it to decide whether to touch the delegate, which is created only in that case.
     */
    boolean loadStationsFromApi = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stations_search);

        Intent intent = getIntent();
        StationsSearchFragment fragment = null;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Checked in priority order: favourite selection, then widget selection, then API
            // search with result. The first flag that is true wins; if none is, the plain search
            // fragment is used below.
            if (extras.getBoolean(SELECT_FAVORITE_WATCH_ACTIVITY, false)) {
                fragment = SelectFavoriteStationFragment.newInstance();
            } else if (extras.getBoolean(EXTRA_SELECT_STATION_FOR_WIDGET, false)) {
                // The widget id is read from the intent and defaults to INVALID_APPWIDGET_ID when
                // absent.
                fragment = StationSearchForWidgetFragment.newInstance(intent.getIntExtra(StationSearchForWidgetFragment.EXTRA_WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
            } else if (extras.getBoolean(EXTRA_SEARCH_STATIONS_FROM_API, false)) {
                fragment = StationSearchFragmentWithResult.startFragmentForResult();
            }
        }

        if (fragment == null) {
            fragment = StationsSearchFragment.newInstance();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replacing under a fixed tag in android.R.id.content keeps one search fragment in the
        // content area.
        fragmentTransaction.replace(android.R.id.content, fragment, RESULTS_FRAGMENT_TAG);
        fragmentTransaction.commit();

        // This tests presence, not value. For example, EXTRA_SEARCH_STATIONS_FROM_API=false
        // selects the plain search fragment above but still loads stations from the network.
        loadStationsFromApi = intent.hasExtra(EXTRA_SEARCH_STATIONS_FROM_API);
        if (loadStationsFromApi) {
            stationSearchManager = StationSearchManagerProvider.getOnlineStationSearchManager(intent.getStringExtra(EXTRA_LINE_ID));
            networkConnectionAwareDelegate = new NetworkConnectionAwareDelegate(new NetworkConnectionAwareDelegate.NetworkConnectionListener() {
                @Override
                public void onConnectionEstablished() {
                    // Nothing is loaded at creation in network mode; loading starts when the
                    // delegate, run from onResume, reports a connection.
                    stationSearchManager.loadAllStations();
                }

                @Override
                public void onConnectionFailed() {
                    MessageUtils.showErrorDialogWithClickListener(StationsSearchActivity.this, ConnectionUtils.getNoConnectionMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only a neutral-button click dismisses the dialog and runs the
                            // connection check again.
                            if (which == DialogInterface.BUTTON_NEUTRAL) {
                                dialog.dismiss();
                                networkConnectionAwareDelegate.run();
                            }
                        }
                    }, R.string.retry);
                }
            });
        } else {
            stationSearchManager = StationSearchManagerProvider.getOfflineStationSearchManager();
            // Local stations load immediately, with no connectivity check.
            stationSearchManager.loadAllStations();
        }

        // Both branches need this: the manager shows results only through this fragment and
        // ignores query changes without one.
        stationSearchManager.setStationsFragment(fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_stations_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search view is the menu item's action view. It is expanded by default and takes
        // focus so typing can start at once, and every text change goes to the search manager.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(stationSearchManager);
        // The searchable configuration for this activity comes from the SearchManager system
        // service.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.requestFocusFromTouch();
        searchView.setQueryHint(getString(R.string.search_station));
        int actionbarTextColor = App.getInstance().getResources().getColor(R.color.actionbar_text);
        changeColorOfSearchViewText(searchView, actionbarTextColor);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Recursively walks the children, recolouring each EditText and TextView and descending into
     * nested view groups; other views are left unchanged.
     */
    private void changeColorOfSearchViewText(ViewGroup parent, int color) {
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View v = parent.getChildAt(i);
            if (v instanceof EditText)
                ((EditText) v).setTextColor(color);
            else if (v instanceof TextView)
                ((TextView) v).setTextColor(color);
            else if (v instanceof ViewGroup)
                changeColorOfSearchViewText((ViewGroup) v, color);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loadStationsFromApi) {
            // Runs on every resume, so returning to the screen rechecks connectivity and can load
            // the stations again.
            networkConnectionAwareDelegate.run();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (loadStationsFromApi) {
            // Paired with onResume: the delegate is stopped whenever it was started.
            networkConnectionAwareDelegate.stop();
        }
    }
}
