/*
 * Drives live station search. It listens to the search view, loads the full station list once in
 * the background and filters it on the app dispatcher as the user types. Query changes are
 * debounced through a main-thread Handler: each new query removes the pending runnable. Results
 * reach the screen only through the attached AbstractStationsFragment, and a result is dropped if
 * the query changed in the meantime. The loaded list, the current text and the pending runnable
 * are shared between the listener callbacks and the future callbacks.
 */
package com.evvaria.android.ui.stations.search;

import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.common.util.concurrent.FutureCallback;
import com.evvaria.android.App;
import com.evvaria.android.model.StationListItem;
import com.evvaria.android.ui.stations.AbstractStationsFragment;

import java.util.List;
import java.util.concurrent.Callable;

public class StationSearchManager implements SearchView.OnQueryTextListener, View.OnClickListener, SearchView.OnCloseListener {

    private static final String LOG_TAG = "StationSearchManager";

    /**
     * Bound to the looper of the thread that constructs the manager; every posted search runnable
     * runs on that thread.
     */
    private final Handler handler = new Handler();
    private SearchTextRunnable searchRunnable = null;
    /**
     * Null until a load succeeds; searches are skipped while it is null.
     */
    private List<? extends StationListItem> stationsToSearch;
    private String currentSearchText;
    private AbstractStationsFragment stationsFragment;

    public StationSearchManager() {
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // With no attached fragment there is nowhere to show results, so the change is ignored;
        // returning false leaves the search view's default handling in place.
        if (getStationsFragment() == null) {
            return false;
        }

        if (stationsToSearch == null) {
            loadAllStations(); //it should be loaded before any searching
        }

        currentSearchText = newText;
        // Removing the pending runnable gives a 300 ms debounce: typing "a", "ab", "abc" quickly
        // leaves only the "abc" runnable to run.
        if (searchRunnable != null) {
            handler.removeCallbacks(searchRunnable);
        }
        searchRunnable = new SearchTextRunnable(newText);
        if (!TextUtils.isEmpty(newText)) {
            handler.postDelayed(searchRunnable, 300);
        } else {
            // Cleared text is handled at once, with no delay, so the unfiltered result appears
            // immediately.
            handler.post(searchRunnable);
        }

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onClick(View view) {
        //load items early (user could be currently typing text in a search view)
        if (stationsToSearch == null) {
            loadAllStations();
        }
    }

    public void loadAllStations() {
        loadAllStations(new Callable<List<StationListItem>>() {
            @Override
            public List<StationListItem> call() throws Exception {
                return App.getInstance().getStationService().getAllStations();
            }
        });
    }

    /**
     * Runs the callable on the app dispatcher. On success it stores the list, then either replays
     * the latest query or shows the whole list when the query is empty. A failure is only logged,
     * and stationsToSearch stays null, so the next query change or click starts another load.
     */
    protected <T extends StationListItem> void loadAllStations(Callable<List<T>> callable) {
        App.getInstance().getDispatcher().execute(callable).resultTo(new FutureCallback<List<T>>() {
            @Override
            public void onSuccess(List<T> result) {
                stationsToSearch = result;
                //search if user didn't cancel it
                if (!TextUtils.isEmpty(currentSearchText)) {
                    searchRunnable = new SearchTextRunnable(currentSearchText);
                    handler.post(searchRunnable);
                } else {
                    showItems(stationsToSearch);
                }
            }

            @Override
            public void onFailure(Throwable thrown) {
                Log.e(LOG_TAG, "Error loading stations", thrown);
            }
        });

    }

    /**
     * Does nothing until the list is loaded; the load's success handler then replays the current
     * query.
     */
    private void startSearchTask(final String searchText) {
        if (stationsToSearch == null) {
            return;
        }

        App.getInstance().getDispatcher().execute(new Callable<List<? extends StationListItem>>() {
            @Override
            public List<? extends StationListItem> call() throws Exception {
                long start = System.currentTimeMillis();
                List<? extends StationListItem> result = null;
                List<? extends StationListItem> all = stationsToSearch;
                if (all != null) {
                    result = App.getInstance().getStationSearchService().searchStations(stationsToSearch, searchText);
                    if (!App.getInstance().isProduction()) {
                        Log.i(LOG_TAG, "Search '" + searchText + "' took: " + (System.currentTimeMillis() - start) + " ms, found " + result.size() + "/" + all.size());
                    }
                }
                return result;
            }
        }).resultTo(new FutureCallback<List<? extends StationListItem>>() {
            @Override
            public void onSuccess(List<? extends StationListItem> result) {
                // Drops stale results. For example, a slow search for "ab" that finishes after the
                // user typed "abc" is ignored. A null current text accepts any result.
                if (currentSearchText == null || currentSearchText.equals(searchText)) {
                    if (result != null) {
                        showItems(result);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(LOG_TAG, "Error while searching items", t);
            }
        });
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @SuppressWarnings("unchecked")
    private void showItems(List<? extends StationListItem> result) {
        AbstractStationsFragment stationFragment = getStationsFragment();
        if (stationFragment != null && result != null) {
            // Copies into an array because the fragment's showItems takes StationListItem[].
            stationFragment.showItems(result.toArray(new StationListItem[result.size()]));
        }
    }

    public AbstractStationsFragment getStationsFragment() {
        return stationsFragment;
    }

    public void setStationsFragment(AbstractStationsFragment stationsFragment) {
        this.stationsFragment = stationsFragment;
    }

    /**
     * Holds the query it was created for, so each queued search uses its own text even after
     * currentSearchText moves on.
     */
    private class SearchTextRunnable implements Runnable {
        private final String searchText;

        public SearchTextRunnable(String searchText) {
            this.searchText = searchText;
        }

        @Override
        public void run() {
            startSearchTask(searchText);
        }
    }

}
