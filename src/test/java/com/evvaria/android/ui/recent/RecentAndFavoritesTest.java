/*
 * Exercises the recent-stations and favorites screens of the home activity end to end, with the
 * "zh" and "ge" networks installed. Stations are visited through the all-stations list so the app
 * records them itself, while favorites are added from the departures menu or directly through the
 * managers. Assertions compare both the rendered rows and the managers' stored lists. The helpers
 * keep a fixed order: visit builds the departures activity from the intent home started, and
 * delete goes through edit mode and then the accept item. Each network uninstall is followed by
 * running started services before a list is reopened.
 */
package com.evvaria.android.ui.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.R;
import com.evvaria.android.line.model.Line;
import com.evvaria.android.model.ListItemDeletable;
import com.evvaria.android.model.RecentStation;
import com.evvaria.android.model.StationListItem;
import com.evvaria.android.network.install.NetworkInstaller;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.network.recent.FavoriteStationsManager;
import com.evvaria.android.network.recent.RecentStationsManager;
import com.evvaria.android.station.model.Station;
import com.evvaria.android.timetable.favorites.FavoriteTimetablesManager;
import com.evvaria.android.timetable.model.TimetableSelection;
import com.evvaria.android.ui.home.HomeActivity;
import com.evvaria.android.ui.stations.departure.DeparturesActivity;
import com.evvaria.android.ui.timetable.TimetableDeparturesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class RecentAndFavoritesTest extends AppTestCase {

    /** Opens the departures of a station from the network's list of all stations, as the user does. */
    private DeparturesActivity visit(HomeActivity home, String networkId, String station) {
        // Shows the stations of the network's active schedule; idling lets the fragment
        // transaction commit before its list view is fetched from the content frame.
        home.showStations(app.getScheduleManager().getActiveSchedule(networkId, System.currentTimeMillis()), -1, "");
        idle();
        click(((ListFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView(), station);
        // Building and setting up the departures activity from the intent home started is what
        // makes a visit count; the recent-stations size checked later grows only through these
        // calls.
        return Robolectric.buildActivity(DeparturesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Joins each row as title (subtitle), separated by comma and space, so one string comparison
     * checks both order and content; an empty list gives the empty string.
     */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            ListItemDeletable item = (ListItemDeletable) list.getItemAtPosition(i);
            rows.append(i > 0 ? ", " : "").append(item.getTitle()).append(" (").append(item.getSubtitle()).append(')');
        }
        return rows.toString();
    }

    /** Deletes the rows with the titles through the menu's edit mode. */
    private static void delete(HomeActivity home, ListView list, String... titles) {
        // Edit mode must be entered first: the checkboxes are clicked in that mode, and the accept
        // item at the end applies the deletion.
        home.onOptionsItemSelected(home.getMenu().findItem(R.id.action_clear_recent));
        for (String title : titles) {
            // Each title is matched against every row, so all rows with that title are checked and
            // a title not present is ignored.
            for (int i = 0; i < list.getCount(); i++) {
                if (title.equals(((ListItemDeletable) list.getItemAtPosition(i)).getTitle())) {
                    list.getAdapter().getView(i, null, list).findViewById(R.id.checkbox).performClick();
                }
            }
        }
        home.onOptionsItemSelected(home.getMenu().findItem(R.id.menu_main_opt_accept_recent));
    }

    /** A line 4 timetable from Zürich HB to Stadelhofen, as the timetable screen adds it to the favorites. */
    private static void addTimetableFavorite() {
        // The line id "T4" is what the favorites test later reads back from the timetable intent.
        FavoriteTimetablesManager.getInstance().addTimetableToFavorites(new TimetableSelection(
                new Station("8591001", null, "Zürich HB", "Zürich", null, 47.378, 8.540),
                new Station("8591005", null, "Stadelhofen", "Zürich", null, 47.366, 8.548),
                new Line("T4", "4", 0xff0066cc, 0xffffffff, "11", "tram")));
    }

    @Test
    public void recentStationsListedOpenedAndDeleted() throws Exception {
        installNetwork("zh");
        installNetwork("ge");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        visit(home, "zh", "Bellevue");
        visit(home, "zh", "Central");
        visit(home, "ge", "Rive");
        // Recording happens asynchronously, so the test waits until all three visits are stored
        // before opening the list.
        waitFor(() -> RecentStationsManager.getInstance().getStations().size() == 3);
        ListView list = ((ListFragment) openDrawerItem(home, R.string.recent)).getListView();
        // Newest first: Rive, visited last, heads the list, and each subtitle is the city with the
        // network name in brackets.
        assertEquals("Rive (Genève (Réseau Genève)), Central (Zürich (Netz Zürich)), Bellevue (Zürich (Netz Zürich))", rows(list));

        click(list, "Bellevue");
        Intent bellevue = shadowOf(home).getNextStartedActivity();
        assertEquals("8591003", bellevue.getStringExtra("evvaria.stationReferenceId"));

        delete(home, list, "Central");
        assertEquals("Rive (Genève (Réseau Genève)), Bellevue (Zürich (Netz Zürich))", rows(list));
        // Both the rows and the manager's store are checked, since one could change without the
        // other.
        assertEquals(2, RecentStationsManager.getInstance().getStations().size());

        // Once its timetable is gone, a recent stop says so when tapped, and can still be deleted.
        NetworkInstaller.uninstall(app, app.getScheduleManager().getActiveSchedule("ge", System.currentTimeMillis()).getNetwork());
        // Running the started services completes the uninstall's work before the recent list is
        // reopened.
        runStartedServices();
        list = ((ListFragment) openDrawerItem(home, R.string.recent)).getListView();
        click(list, "Rive");
        // The row stays listed after its network is gone, and tapping it brings the
        // outdated-timetable dialog instead of starting departures.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(home.getString(R.string.timetable_outdated_or_deleted), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        delete(home, list, "Rive");
        assertEquals("Bellevue (Zürich (Netz Zürich))", rows(list));
        assertEquals(1, RecentStationsManager.getInstance().getStations().size());

        // A stop stored without its city reads back without it, and is deleted as such.
        RecentStationsManager.getInstance().add("Rive", null, "ge", "Réseau Genève", false, null, true);
        // get(0) is the stop just added, because the list is newest first.
        assertNull(RecentStationsManager.getInstance().getStations().get(0).getStationCity());
        // Deleting with the same null city removes that entry again, so the size returns to 1,
        // leaving Bellevue.
        RecentStationsManager.getInstance().delete("Rive", null, "ge");
        assertEquals(1, RecentStationsManager.getInstance().getStations().size());
    }

    @Test
    public void favoritesListedOpenedDeletedAndSorted() throws Exception {
        installNetwork("zh");
        installNetwork("ge");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each visit is followed by the departures menu's favorite action and a wait until the
        // manager holds the station, so the four are stored in this order.
        for (String[] station : new String[][] {{"zh", "Bellevue"}, {"ge", "Rive"}, {"zh", "Oerlikon"}, {"ge", "Nations"}}) {
            DeparturesActivity departures = visit(home, station[0], station[1]);
            departures.onOptionsItemSelected(menu(departures).findItem(R.id.action_favorite));
            waitFor(() -> FavoriteStationsManager.getInstance().isStationInList(station[1], null, null, station[0]));
        }
        addTimetableFavorite();
        ListView list = ((ListFragment) openDrawerItem(home, R.string.favorites)).getListView();
        // Station favorites read newest first, followed by the timetable favorite: its title is
        // the start stop and city, and its subtitle is the destination and city.
        assertEquals("Nations (Genève (Réseau Genève)), Oerlikon (Zürich (Netz Zürich)), Rive (Genève (Réseau Genève)), "
                + "Bellevue (Zürich (Netz Zürich)), Zürich HB, Zürich (Stadelhofen, Zürich)", rows(list));
        click(list, "Rive");
        assertEquals("8592004", shadowOf(home).getNextStartedActivity().getStringExtra("evvaria.stationReferenceId"));
        // A timetable row opens the timetable departures screen, with the Line passed as a
        // serializable extra.
        click(list, "Zürich HB, Zürich");
        Intent timetable = shadowOf(home).getNextStartedActivity();
        assertEquals(TimetableDeparturesActivity.class.getName(), timetable.getComponent().getClassName());
        assertEquals("T4", ((Line) timetable.getSerializableExtra("line")).getId());

        delete(home, list, "Nations");
        // Four rows remain in the list but only three stations in the station manager, because the
        // timetable favorite is kept by its own manager.
        assertEquals(4, list.getCount());
        assertEquals(3, FavoriteStationsManager.getInstance().getStations().size());

        // Sorting: the first stop is dragged by its handle below the second, then the order is kept.
        home.onOptionsItemSelected(home.getMenu().findItem(R.id.action_sort_recent));
        idle();
        // In sort mode the content fragment's view is a RecyclerView instead of the list.
        RecyclerView sorting = (RecyclerView) home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        View first = sorting.getChildAt(0);
        // The touch goes down at the middle of the first row's handle, where a drag starts.
        float x = first.findViewById(R.id.list_item_handle_layout).getRight() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        sorting.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves of 0.15 row heights each carry the finger 1.5 rows down, and the looper is
            // idled after each so the list reacts step by step.
            sorting.dispatchTouchEvent(MotionEvent.obtain(0, step * 20, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() * 0.15f, 0));
            idle();
        }
        sorting.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, x, y + 1.5f * first.getHeight(), 0));
        // Accepting stores the new order: before the drag it was Oerlikon, Rive, Bellevue, so Rive
        // and Oerlikon now swap.
        home.onOptionsItemSelected(home.getMenu().findItem(R.id.menu_main_opt_accept_recent));
        idle();
        List<RecentStation> sorted = FavoriteStationsManager.getInstance().getStations();
        assertEquals("Rive", sorted.get(0).getStationName());
        assertEquals("Oerlikon", sorted.get(1).getStationName());

        // A favorite whose timetable is gone can still be deleted.
        NetworkInstaller.uninstall(app, app.getScheduleManager().getActiveSchedule("ge", System.currentTimeMillis()).getNetwork());
        runStartedServices();
        // The favorites are reopened after the uninstall, and deleting Rive leaves Oerlikon and
        // Bellevue.
        delete(home, ((ListFragment) openDrawerItem(home, R.string.favorites)).getListView(), "Rive");
        assertEquals(2, FavoriteStationsManager.getInstance().getStations().size());
    }

    @Test
    public void longFavoritesListScrollsDownAndUp() throws Exception {
        installNetwork("zh");
        installNetwork("ge");
        for (String networkId : new String[] {"zh", "ge"}) {
            Schedule schedule = app.getScheduleManager().getActiveSchedule(networkId, System.currentTimeMillis());
            // Every station of both networks is favorited directly through the manager, giving
            // enough rows for the list to scroll.
            for (StationListItem station : app.getScheduleDatabaseService().getStations(schedule, false)) {
                FavoriteStationsManager.getInstance().add(station.getTitle(), station.getSubtitle(), networkId,
                        schedule.getNetwork().getName(), false, station.getReferenceId(), true);
            }
        }
        // The timetable favorite is added last, so its row, which uses its own layout, sits at the
        // bottom.
        addTimetableFavorite();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = ((ListFragment) openDrawerItem(home, R.string.favorites)).getListView();
        // Rows of both layouts go off screen and come back as the user scrolls down and up again.
        int row = list.getChildAt(0).getHeight();
        // One row's height is the scroll step; this loop stops once the last row is visible, and
        // the next once the first one is.
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            list.scrollListBy(row);
        }
        while (list.getFirstVisiblePosition() > 0) {
            list.scrollListBy(-row);
        }
        TextView top = (TextView) list.getChildAt(0).findViewById(R.id.list_item_title);
        // The top row on screen shows the first item's title, so the recycled views were bound
        // again on the way back.
        assertEquals(((ListItemDeletable) list.getItemAtPosition(0)).getTitle(), top.getText().toString());

        // So do they on the sorting screen, where the timetable row, last, is bound again.
        home.onOptionsItemSelected(home.getMenu().findItem(R.id.action_sort_recent));
        idle();
        RecyclerView sorting = (RecyclerView) home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        for (int scroll : new int[] {1, -1, 1}) {
            // Each scroll covers the row height times the item count, more than the whole list, so
            // the three scrolls reach the bottom, the top and the bottom again.
            sorting.scrollBy(0, scroll * row * list.getCount());
            idle();
        }
        TextView line = (TextView) sorting.getChildAt(sorting.getChildCount() - 1).findViewById(R.id.lineNameTextView);
        assertEquals("4", line.getText().toString());
    }
}
