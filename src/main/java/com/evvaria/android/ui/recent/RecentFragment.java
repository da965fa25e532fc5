/*
 * Shows recently used stations, loaded from RecentStationsManager and turned into rows by
 * RecentUiHelper, and deletes stations through the same manager.
 */
package com.evvaria.android.ui.recent;

import com.evvaria.android.R;
import com.evvaria.android.model.ListItemDeletable;
import com.evvaria.android.model.RecentStation;
import com.evvaria.android.model.RecentStationListItem;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.network.recent.AbstractRecentManager;
import com.evvaria.android.network.recent.RecentStationsManager;
import com.evvaria.android.ui.list.ListItemAnimatedDeleteAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a Fragment for editing, displaying and action on recent stations
 *
 */
public class RecentFragment extends AbstractRecentFragment {

    private static final String LOG_TAG = "RecentF";
    protected AbstractRecentManager recentManager = RecentStationsManager.getInstance();
    /**
     * Filled as a side effect of getRecentStationsUiList, which returns this same list after
     * sorting it. The base class removes deleted rows from that same object, so adapter positions
     * keep matching indexes here in deleteItem.
     */
    private ArrayList<RecentStationListItem> recentStationListItems;

    public RecentFragment() {}

    @Override
    public String getEmptyText() {
        return getString(R.string.no_recent_stops);
    }

    public static RecentFragment newInstance() {
        return new RecentFragment();
    }

    @Override
    protected void deleteItem(final ListItemAnimatedDeleteAdapter adapter, final int i) {
        // Reads the row by adapter position from this fragment's own list, which is valid because
        // the two lists are the same object.
        final RecentStationListItem item = recentStationListItems.get(i);
        // An expired row has no schedule: its stop is deleted in any network
        final Schedule schedule = (Schedule) item.getSchedule();
        // A null network id is passed for rows without a schedule.
        recentManager.delete(item.getTitle(), item.getStationCity(), schedule != null ? schedule.getNetwork().getId() : null);
    }

    @Override
    protected List<ListItemDeletable> loadItems() {
        final List<RecentStation> stations = recentManager.getStations();
        // A fresh list on each load, so rows from an earlier load never linger.
        recentStationListItems = new ArrayList<>();
        return RecentUiHelper.getRecentStationsUiList(stations, recentStationListItems);
    }

    @Override
    protected ListItemAnimatedDeleteAdapter getAdapter(final List<ListItemDeletable> uiList) {
        return new ListItemAnimatedDeleteAdapter(getActivity(), uiList, R.layout.list_item_deletable_image_right);
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

}
