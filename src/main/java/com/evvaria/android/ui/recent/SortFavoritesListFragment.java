/*
 * Shows the user's favorite stations and favorite timetables as one list that can be reordered by
 * dragging. When the view is created, both lists are read from their manager singletons and merged
 * by RecentUiHelper. The adapter receives the merged list and the two source lists, and an
 * ItemTouchHelper routes drag gestures to it. save() writes the current contents of the two source
 * lists back to the managers. The host activity's menu is picked up in onResume so that
 * showHideDeleteButtons can switch between the normal and editing action items.
 */
package com.evvaria.android.ui.recent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.evvaria.android.R;
import com.evvaria.android.model.ListItemDeletable;
import com.evvaria.android.model.RecentStation;
import com.evvaria.android.network.recent.FavoriteStationsManager;
import com.evvaria.android.timetable.favorites.FavoriteTimetablesManager;
import com.evvaria.android.timetable.model.TimetableSelection;
import com.evvaria.android.ui.base.NavigationDrawerActivity;
import com.evvaria.android.ui.base.sorting.OnStartDragListener;
import com.evvaria.android.ui.base.sorting.SimpleItemTouchHelperCallback;

import java.util.List;

public class SortFavoritesListFragment extends Fragment implements OnStartDragListener {

    /**
     * Merged rows that the adapter displays, built from recentStations and timetables.
     */
    private List<ListItemDeletable> items;
    /**
     * Same list instance that save() hands back to FavoriteStationsManager, so changes the adapter
     * makes to it are what gets stored.
     */
    private List<RecentStation> recentStations;
    private List<TimetableSelection> timetables;
    /**
     * Host activity menu; stays null unless the host is a NavigationDrawerActivity.
     */
    private Menu menu;
    /**
     * Created in onViewCreated, so onStartDrag must not be reached before the view exists.
     */
    private ItemTouchHelper mItemTouchHelper;

    private FavoriteStationsManager favoriteStationsManager = FavoriteStationsManager.getInstance();
    private FavoriteTimetablesManager favoriteTimetablesManager = FavoriteTimetablesManager.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is the RecyclerView itself, with no inflated layout, which is why
        // onViewCreated casts its view argument straight to RecyclerView.
        return new RecyclerView(container.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        final FragmentActivity activity = getActivity();

        // With any other host, menu keeps its previous value and showHideDeleteButtons has nothing
        // to toggle.
        if (activity instanceof NavigationDrawerActivity) {
            menu = ((NavigationDrawerActivity) activity).getMenu();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lists are read fresh each time the view is created, so reopening the screen discards
        // an unsaved order.
        recentStations = favoriteStationsManager.getStations();
        timetables = favoriteTimetablesManager.getAllFavoriteTimetables();
        items = RecentUiHelper.getAllFavoritesUiList(recentStations, timetables);
        // The fragment passes itself as the drag listener, so the adapter can call onStartDrag for
        // a row.
        SortFavoritesListAdapter adapter = new SortFavoritesListAdapter(getActivity(), items, recentStations, timetables, this);

        ((RecyclerView) view).setBackgroundColor(getResources().getColor(R.color.app_background));
        ((RecyclerView) view).setHasFixedSize(true);
        ((RecyclerView) view).setAdapter(adapter);
        ((RecyclerView) view).setLayoutManager(new LinearLayoutManager(getActivity()));

        // The callback wraps the adapter, so move and swipe events from the touch helper are
        // handled by the adapter.
        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(((RecyclerView) view));
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Hands the row to the touch helper, which then drags it under the user's finger.
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * With show true, locate-me, search and clear-recent are hidden and discard and accept are
     * shown; false reverses this.
     */
    protected void showHideDeleteButtons(boolean show) {

        if(menu != null){
            MenuItem locateMe = menu.findItem(R.id.action_locate_me);
            MenuItem search = menu.findItem(R.id.action_search);
            MenuItem clearRecent = menu.findItem(R.id.action_clear_recent);
            MenuItem discardRecent = menu.findItem(R.id.menu_main_opt_discard_recent);
            MenuItem acceptRecent = menu.findItem(R.id.menu_main_opt_accept_recent);

            // Locate-me and search may be missing from the menu, so they are checked for null; the
            // other three items are used without a check.
            if (locateMe != null) {
                locateMe.setVisible(!show);
            }

            if (search != null) {
                search.setVisible(!show);
            }

            clearRecent.setVisible(!show);
            discardRecent.setVisible(show);
            acceptRecent.setVisible(show);
        }
    }

    /**
     * Stations are written before timetables; each manager gets its whole list replaced, not
     * merged.
     */
    public void save() {
        favoriteStationsManager.replaceAllFavoriteStations(recentStations);
        favoriteTimetablesManager.replaceAllFavoriteTimetables(timetables);
    }
}
