/*
 * Shows favorite stations and favorite timetables together in one list, with station rows first
 * and timetable rows after them. Loading reads both kinds from their singleton managers and keeps
 * the timetable selections in a field, so that a tapped timetable row can be matched back to its
 * full selection. Deleting and tapping both branch on the row type: timetable rows go to the
 * timetable manager and timetable departures for today, while station rows go to the station
 * manager and the base class departures screen.
 */
package com.evvaria.android.ui.recent;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.google.common.base.Verify;
import com.evvaria.android.R;
import com.evvaria.android.line.model.Line;
import com.evvaria.android.model.FavoriteTimetableListItem;
import com.evvaria.android.model.ListItemDeletable;
import com.evvaria.android.model.RecentStation;
import com.evvaria.android.model.RecentStationListItem;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.network.recent.FavoriteStationsManager;
import com.evvaria.android.station.model.Station;
import com.evvaria.android.timetable.favorites.FavoriteTimetablesManager;
import com.evvaria.android.timetable.model.TimetableSelection;
import com.evvaria.android.ui.list.FavoritesListAdapter;
import com.evvaria.android.ui.list.ListItemAnimatedDeleteAdapter;
import com.evvaria.android.ui.timetable.TimetableDeparturesActivity;

import java.util.Date;
import java.util.List;

/**
 * This is a Fragment for editing, displaying and action on favorite stations or timetables
 *
 */
public class FavoritesFragment extends AbstractRecentFragment {

    private static final String LOG_TAG = "FavoritesF";
    private FavoriteStationsManager favoriteStationsManager = FavoriteStationsManager.getInstance();
    private FavoriteTimetablesManager favoriteTimetablesManager = FavoriteTimetablesManager.getInstance();
    /**
     * Replaced on every load; getTimetable searches it, so it is only set after the first
     * loadItems.
     */
    private List<TimetableSelection> favoriteTimetables;

    public FavoritesFragment() {}

    @Override
    public String getEmptyText() {
        return getString(R.string.no_favorite_stops);
    }

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    protected void deleteItem(final ListItemAnimatedDeleteAdapter adapter, final int i) {
        final ListItemDeletable item = adapter.getItem(i);
        // Anything that is not a station row is cast to a timetable row.
        if (item instanceof RecentStationListItem) {
            final RecentStationListItem stationListItem = (RecentStationListItem) item;
            // An expired row has no schedule: its stop is deleted in any network
            final Schedule schedule = (Schedule) stationListItem.getSchedule();
            // A station favorite is identified by its title, city and network id together.
            favoriteStationsManager.delete(stationListItem.getTitle(), stationListItem.getStationCity(),
                    schedule != null ? schedule.getNetwork().getId() : null);
        } else {
            final FavoriteTimetableListItem timetableListItem = (FavoriteTimetableListItem) item;
            favoriteTimetablesManager.removeTimetableFromFavorites(
                    timetableListItem.getDepartureStationId(),
                    timetableListItem.getDestinationStationId(),
                    timetableListItem.getLineId());
        }
    }

    @Override
    protected List<ListItemDeletable> loadItems() {
        return loadStationItems();
    }

    private List<ListItemDeletable> loadStationItems() {
        List<RecentStation> stations = favoriteStationsManager.getStations();
        favoriteTimetables = favoriteTimetablesManager.getAllFavoriteTimetables();
        // Station rows come first and timetable rows follow, which is the order
        // SortFavoritesListAdapter relies on as well.
        return RecentUiHelper.getAllFavoritesUiList(stations, favoriteTimetables);
    }

    @Override
    protected ListItemAnimatedDeleteAdapter getAdapter(final List<ListItemDeletable> uiList) {
        // The first layout is used for station rows and the second for timetable rows.
        return new FavoritesListAdapter(getContext(), uiList, R.layout.list_item_deletable_image_right, R.layout.favorite_timetable_list_item);
    }

    @Override
    public void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        Object selectedItem = listView.getAdapter().getItem(position);
        if (selectedItem instanceof FavoriteTimetableListItem) {
            TimetableSelection timetableSelection = getTimetable((FavoriteTimetableListItem) selectedItem);
            // If no stored selection matches the row, the tap does nothing.
            if (timetableSelection != null) {
                Line line = timetableSelection.getLine();
                // Verify throws a VerifyException if any part of the stored selection is null,
                // rather than starting the screen with missing data.
                Verify.verifyNotNull(line);

                Station start = timetableSelection.getDepartureStation();
                Verify.verifyNotNull(start);

                Station destination = timetableSelection.getDestinationStation();
                Verify.verifyNotNull(destination);
                final FragmentActivity activity = getActivity();
                Intent intent = new Intent(activity, TimetableDeparturesActivity.class);
                intent.putExtra("line", line);
                intent.putExtra("start_station", start);
                intent.putExtra("destination_station", destination);
                // Timetables opened from favorites always start at the current date and time.
                intent.putExtra("timetable_date", new Date());
                activity.startActivity(intent);
            }
        } else {
            super.onListItemClick(listView, view, position, id);
        }
    }

    private TimetableSelection getTimetable(FavoriteTimetableListItem favoritesTimetable) {
        for (TimetableSelection timetableSelection : favoriteTimetables) {
            // Matches on departure and destination reference ids plus the line name (not the line
            // id), and returns the first match. A row for departure "A", destination "B" and line
            // "5" matches only a selection with those same three values.
            if (timetableSelection.getDepartureStation().getReferenceId().equals(favoritesTimetable.getDepartureStationId())
                    && timetableSelection.getDestinationStation().getReferenceId().equals(favoritesTimetable.getDestinationStationId())
                    && timetableSelection.getLine().getLineName().equals(favoritesTimetable.getLineName())) {
                return timetableSelection;
            }
        }
        return null;
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }
}
