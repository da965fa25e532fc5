/*
 * Shows a list of deletable station rows that is reloaded every time the fragment starts, and lets
 * the user mark rows for deletion in an edit mode. Subclasses supply the rows, the adapter, the
 * empty-list text and the storage deletion for one row, while this class keeps its own list and
 * the adapter in step. clearRecent enters edit mode and swaps the menu to accept and discard,
 * runAnimations applies the marked deletions and leaves edit mode, and clearEditMode drops all
 * marks, which also happens on pause. Menu visibility changes only take effect after setMenu has
 * been called, and tapping a row opens departures for that station.
 */
package com.evvaria.android.ui.recent;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.common.collect.Lists;
import com.evvaria.android.R;
import com.evvaria.android.model.ListItemDeletable;
import com.evvaria.android.model.RecentStationListItem;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.ui.MessageUtils;
import com.evvaria.android.ui.base.LoggingListFragment;
import com.evvaria.android.ui.list.ListItemAnimatedDeleteAdapter;
import com.evvaria.android.ui.stations.departure.DeparturesActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a generic Fragment for editing and/or displaying recent or favorites
 *
 */
public abstract class AbstractRecentFragment extends LoggingListFragment {

    private static final String LOG_TAG = "AbstractRecentF";
    /**
     * Built in showItems from the same list that is stored in recentItemsDeletable, so row indexes
     * in both refer to the same rows.
     */
    private ListItemAnimatedDeleteAdapter adapter;
    private List<ListItemDeletable> recentItemsDeletable;

    private Menu menu;

    public AbstractRecentFragment() {}

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getEmptyText());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start means changes made on other screens show up when the user
        // returns here.
        loadAndShowItems();
    }

    @Override
    public void onPause() {
        // Leave edit mode, dropping any pending deletions
        if (adapter != null && adapter.getEditMode()) {
            clearEditMode();
        }
        super.onPause();
    }

    /**
     * Passing true means edit mode: locate, search, sort and clear are hidden and accept and
     * discard are shown. Passing false does the reverse. Locate and search are null-checked
     * because a menu may lack them; the other four items are assumed to exist.
     */
    private void showHideDeleteButtons(boolean visible) {
        if (menu != null) {
            final MenuItem locateMe = menu.findItem(R.id.action_locate_me);
            final MenuItem search = menu.findItem(R.id.action_search);
            final MenuItem clear = menu.findItem(getClearViewId());
            final MenuItem accept = menu.findItem(getAcceptViewId());
            final MenuItem discard = menu.findItem(getDiscardViewId());

            final MenuItem sort = menu.findItem(R.id.action_sort_recent);

            sort.setVisible(!visible);

            if (locateMe != null) {
                locateMe.setVisible(!visible);
            }
            if (search != null) {
                search.setVisible(!visible);
            }

            clear.setVisible(!visible);

            accept.setVisible(visible);
            discard.setVisible(visible);
        }
    }

    protected int getClearViewId() {
        return R.id.action_clear_recent;
    }

    protected int getDiscardViewId() {
        return R.id.menu_main_opt_discard_recent;
    }

    protected int getAcceptViewId() {
        return R.id.menu_main_opt_accept_recent;
    }

    /**
     * Public entry point used to commit the rows marked for deletion.
     */
    public void runAnimations() {
        applyChanges();
    }

    private void applyChanges() {
        int count = adapter.getCount();
        // Walks from the last row to the first so that removing row i does not shift rows not yet
        // visited. With marks at 1 and 3 of 5 rows, 3 is removed first and then 1; a forward pass
        // would move old row 3 to index 2 after removing 1.
        for (int i = count - 1; i >= 0; i--) {
            boolean isScheduledForDelete = adapter.getItem(i).isScheduledForDelete();
            if (isScheduledForDelete) {
                // The subclass runs before the row is removed, so it can still read the row at
                // index i.
                deleteItem(adapter, i);
                recentItemsDeletable.remove(i);
            }
        }
        adapter.notifyDataSetChanged();
        // Leaving edit mode afterwards resets the menu and clears marks on the rows that remain.
        clearEditMode();
    }

    /**
     * Safe to call outside edit mode. It resets the menu, the adapter flag, the selected ids and
     * each row's deletion mark, in that order, and then redraws.
     */
    public void clearEditMode() {
        showHideDeleteButtons(false);
        adapter.setEditMode(false);
        adapter.getSelectedIdsForDeletion().clear();
        clearItemsScheduledForDeletion();
        adapter.notifyDataSetChanged();
    }

    private void clearItemsScheduledForDeletion() {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            adapter.getItem(i).setScheduledForDelete(false);
        }
    }

    private void loadAndShowItems() {
        List<ListItemDeletable> uiList = loadItems();
        showItems(uiList);
    }

    private void showItems(List<ListItemDeletable> uiList) {
        // loadItems may return null, for example when there are no stored stations, so an empty
        // list keeps the adapter non-null and lets the empty text show.
        if (uiList == null) {
            uiList = new ArrayList<>();
        }
        recentItemsDeletable = uiList;

        adapter = getAdapter(uiList);

        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        // Assumes every row reaching here is a station row; FavoritesFragment intercepts timetable
        // rows before delegating.
        final RecentStationListItem item = (RecentStationListItem) listView.getAdapter().getItem(position);
        final String referenceId = item.getReferenceId();

        // An expired row without a reference id cannot be opened and shows an error. An expired
        // row that has a reference id still opens, but restricted to real-time data.
        if (item.isExpired() && referenceId == null) {
            MessageUtils.showErrorDialog(getActivity(), getText(R.string.timetable_outdated_or_deleted));
        } else {
            final Schedule schedule = (Schedule) item.getSchedule();
            int stationId = item.getId();
            String stationName = item.getTitle();
            String stationCity = item.getStationCity();
            int nearbyStationRadius = item.getNearbyStationRadius();
            boolean hasCompleteSchedule = item.hasCompleteSchedule();

            final Intent intent = new Intent(getActivity(), DeparturesActivity.class);
            // The departures screen receives the schedule URL wrapped in a one-element list.
            intent.putExtra("evvaria.schedules", Lists.newArrayList(schedule.getUrl()));
            intent.putExtra("evvaria.stationId", stationId);
            intent.putExtra("evvaria.stationReferenceId", referenceId);
            if (item.isExpired() && referenceId != null) {
                intent.putExtra("evvaria.onlyRealtime", true);
            }
            intent.putExtra("evvaria.stationName", stationName);
            intent.putExtra("evvaria.stationCity", stationCity);
            intent.putExtra("evvaria.nearbyStationRadius", nearbyStationRadius);
            intent.putExtra("evvaria.stationHasCompleteSchedule", hasCompleteSchedule);
            startActivity(intent);
        }
    }

    /**
     * Prepares adapter for deletion of recent items
     */
    public void clearRecent() {
        // Only enters edit mode; nothing is deleted until runAnimations applies the marks.
        adapter.setEditMode(true);
        adapter.notifyDataSetChanged();
        showHideDeleteButtons(true);
    }

    public void setMenu(final Menu menu) {
        this.menu = menu;
    }

    /**
     * Called once for each marked row, from the highest index down, before that row is removed
     * from the list.
     */
    protected abstract void deleteItem(ListItemAnimatedDeleteAdapter adapter, int i);

    protected abstract List<ListItemDeletable> loadItems();

    protected abstract ListItemAnimatedDeleteAdapter getAdapter(final List<ListItemDeletable> uiList);

    public abstract String getEmptyText();

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

}
