/*
 * Drives station search under Robolectric from two places: the home screen's toolbar search item,
 * whose results show in the home activity's content fragment, and the departures screen's menu,
 * which starts a separate search activity. The search helper sets a query and waits for the result
 * list to reach an expected size. The opened helper takes the next started activity and checks its
 * station-name extra. The test chains these steps: clicking a result on home opens departures, and
 * that screen's search leads to a second station whose intent extras are checked.
 */
package com.evvaria.android.ui.stations.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.ListView;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.R;
import com.evvaria.android.model.ListItem;
import com.evvaria.android.ui.home.HomeActivity;
import com.evvaria.android.ui.stations.departure.DeparturesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StationSearchTest extends AppTestCase {

    /** Types the text into the search view and returns the results once they number count. */
    private static ListView search(SearchView searchView, StationsSearchFragment results, String text, int count) throws Exception {
        searchView.setQuery(text, false);
        // The expected count is itself the wait condition, so the assertEquals on getCount in the
        // test only confirms what the wait already required.
        waitFor(() -> results.getListView().getCount() == count);
        return results.getListView();
    }

    private static Intent opened(Activity activity, String stationName) {
        // getNextStartedActivity removes the intent from Robolectric's queue of started
        // activities, so each call consumes one and a second call for the same click would not see
        // it again.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(stationName, next.getStringExtra("evvaria.stationName"));
        return next;
    }

    @Test
    public void searchFromHomeToolbarAndFromDeparturesMenu() throws Exception {
        // Both networks are installed so that search spans both of them: the empty query lists
        // stops from each, and Bel-Air later comes with a ge schedule.
        installNetwork("zh");
        installNetwork("ge");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MenuItem searchItem = home.getMenu().findItem(R.id.action_search);
        // The action view is expanded and the looper idled before the fragment lookup below, which
        // reads whatever fragment content_frame holds at that moment.
        MenuItemCompat.expandActionView(searchItem);
        SearchView homeSearch = (SearchView) MenuItemCompat.getActionView(searchItem);
        idle();
        StationsSearchFragment results = (StationsSearchFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(14, search(homeSearch, results, "", 14).getCount());
        assertEquals(0, search(homeSearch, results, "xyz", 0).getCount()); // no stop has such a word
        // Case and accents don't matter; every word must start a word of the name or place.
        click(search(homeSearch, results, "ZURICH h", 2), "Zürich HB");
        // Robolectric does not launch started activities itself, so the departures screen is built
        // by hand from the intent home started.
        DeparturesActivity departures = Robolectric.buildActivity(DeparturesActivity.class, opened(home, "Zürich HB")).setup().get();

        departures.onOptionsItemSelected(menu(departures).findItem(R.id.action_search));
        Intent searchIntent = shadowOf(departures).getNextStartedActivity();
        StationsSearchActivity searchActivity = Robolectric.buildActivity(StationsSearchActivity.class, searchIntent).setup().get();
        // In the search activity the results fragment sits in android.R.id.content rather than
        // content_frame, so the variable is rebound to this activity's fragment.
        results = (StationsSearchFragment) searchActivity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListView found = search(find(searchActivity.getWindow().getDecorView(), SearchView.class), results, "bel", 2);
        assertEquals("Bel-Air", ((ListItem) found.getItemAtPosition(0)).getTitle());
        click(found, "Bel-Air");
        Intent belAir = opened(searchActivity, "Bel-Air");
        // Besides the name, the intent carries the stop's reference id and a schedule list whose
        // first entry is expected to be ge-2025-1.
        assertEquals("8592002", belAir.getStringExtra("evvaria.stationReferenceId"));
        assertEquals("ge-2025-1", belAir.getStringArrayListExtra("evvaria.schedules").get(0));
    }
}
