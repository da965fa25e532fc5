/*
 * Walks the station browser in HomeActivity's drawer. With no timetable installed, the list is
 * empty and its empty view says what to do. After two networks are installed, it lists networks,
 * then groups, then stations, and a station click starts DeparturesActivity with the station's
 * reference id and name. Showing more than 30 stations twice must leave a single footer.
 */
package com.evvaria.android.ui.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.R;
import com.evvaria.android.model.StationListItem;
import com.evvaria.android.ui.home.HomeActivity;
import com.evvaria.android.ui.stations.departure.DeparturesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StationsBrowseTest extends AppTestCase {

    /**
     * Joins each item's string form with ", ". Station items print as city then name, so a station
     * list reads in pairs, for example "Zürich, Bellevue".
     */
    private static String texts(ListView list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            texts.append(i > 0 ? ", " : "").append(list.getItemAtPosition(i));
        }
        return texts.toString();
    }

    @Test
    public void browseNetworkGroupAndStationToDepartures() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Nothing installed yet: the list says where to install a timetable.
        ListFragment none = (ListFragment) openDrawerItem(home, R.string.stations);
        assertEquals(0, none.getListView().getCount());
        // The empty view joins two strings with ".\n" between them.
        assertEquals(home.getString(R.string.no_installed_timetables) + ".\n"
                + home.getString(R.string.please_switch_to_setup_and_install_timetable_first),
                ((TextView) none.getListView().getEmptyView()).getText().toString());

        installNetwork("zh");
        installNetwork("ge");
        // The drawer item is opened again after the install, so the list is built from the
        // installed networks.
        ListView networks = ((ListFragment) openDrawerItem(home, R.string.stations)).getListView();
        assertEquals("Netz Zürich, Réseau Genève", texts(networks));
        click(networks, "Netz Zürich");
        // Each click replaces the fragment in content_frame, so the next level's list is fetched
        // from there again.
        ListView groups = ((ListFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
        assertEquals("Innenstadt, Zürich Nord", texts(groups));
        click(groups, "Innenstadt");
        ListView stations = ((ListFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
        assertEquals("Zürich, Bellevue, Zürich, Central, Zürich, Hardbrücke, Zürich, Paradeplatz, Zürich, Stadelhofen, Zürich, Zürich HB",
                texts(stations));
        // Row 5 is Zürich HB, the sixth station. Its image view must hold the line icons drawable.
        ImageView lineIcons = stations.getAdapter().getView(5, null, stations).findViewById(R.id.list_item_image);
        assertNotNull(lineIcons.getDrawable());

        click(stations, "Zürich HB");
        Intent departures = shadowOf(home).getNextStartedActivity();
        assertEquals(DeparturesActivity.class.getName(), departures.getComponent().getClassName());
        assertEquals("8591001", departures.getStringExtra("evvaria.stationReferenceId"));
        assertEquals("Zürich HB", departures.getStringExtra("evvaria.stationName"));
        // Sets up the started screen to check that the recorded intent actually builds it.
        Robolectric.buildActivity(DeparturesActivity.class, departures).setup();

        // More than 30 stations, shown again (the screen starts again, a search changes): one counter below them.
        StationListItem[] many = new StationListItem[31];
        for (int i = 0; i < many.length; i++) {
            many[i] = (StationListItem) stations.getItemAtPosition(i % 6);
        }
        AbstractStationsFragment shown = (AbstractStationsFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        shown.showItems(many);
        shown.showItems(many);
        assertEquals(1, stations.getFooterViewsCount());
    }
}
