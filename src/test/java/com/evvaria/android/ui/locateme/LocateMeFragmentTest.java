/*
 * Drives the home screen's locate-me list through a whole user path against the installed "zh"
 * network. The path has three stages: both location providers off, then GPS on with a fixed
 * last-known fix, then a simulated move. All state between the steps lives in the shadows of the
 * application, the location manager and the main looper, so the order matters. Permission and
 * provider states are set before the activity is built, and the looper is idled after each change
 * so posted work reaches the views before the assertions read them.
 */
package com.evvaria.android.ui.locateme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.R;
import com.evvaria.android.model.ListItem;
import com.evvaria.android.ui.home.HomeActivity;
import com.evvaria.android.ui.locateme.map.MapItem;
import com.evvaria.android.ui.locateme.map.ShowMapActivity;
import com.evvaria.android.ui.stations.departure.DeparturesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LocateMeFragmentTest extends AppTestCase {

    /**
     * Location is off at first: the empty list explains it and links to the settings; once on, Locate me lists the
     * stations near Zürich HB, opens their departures and shows one on the map; moving on updates the list.
     */
    @Test
    public void listsStationsNearMeOnceLocationIsOn() throws Exception {
        installNetwork("zh");
        // Permission is granted and both providers are switched off before the activity is built,
        // so the screen starts in its location-disabled state rather than asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the messages the setup posted to the main looper, so the empty view has its text
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView empty = (TextView) home.findViewById(0x00ff0001);
        Spanned message = (Spanned) empty.getText();
        // The message is passed as the assertion text, so a failure shows what the view said.
        assertTrue(message.toString(), message.toString().startsWith(home.getString(R.string.location_services_are_disabled)));
        // Calling onClick on the first clickable span has the same effect as tapping the settings
        // link in the text.
        message.getSpans(0, message.length(), ClickableSpan.class)[0].onClick(empty);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on and a last-known fix near Zürich HB, the locate-me menu action has a
        // position at once, without waiting for an update.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(47.3779, 8.5403));
        home.onOptionsItemSelected(shadowOf(home).getOptionsMenu().findItem(R.id.action_locate_me));

        ListView list = (ListView) home.findViewById(android.R.id.list);
        assertEquals(2, list.getCount());
        // Row 1 is Central at 325 m, and row 0 is Zürich HB, as the click below shows.
        View central = list.getAdapter().getView(1, null, list);
        assertEquals("Central", ((TextView) central.findViewById(R.id.list_item_title)).getText().toString());
        assertEquals("325 m", ((TextView) central.findViewById(R.id.list_item_distance)).getText().toString());

        // performItemClick with a freshly built row view fires the list's click listener as a tap
        // would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent departures = shadowOf(home).getNextStartedActivity();
        assertEquals(DeparturesActivity.class.getName(), departures.getComponent().getClassName());
        assertEquals("Zürich HB", departures.getStringExtra("evvaria.stationName"));
        assertEquals("8591001", departures.getStringExtra("evvaria.stationReferenceId"));

        // Tapping a row's distance area opens the map instead of departures; the items array holds
        // the station first and the current position second.
        central.findViewById(R.id.nearby_list_item_distance_layout).performClick();
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowMapActivity.class.getName(), map.getComponent().getClassName());
        Parcelable[] items = map.getParcelableArrayExtra(ShowMapActivity.INTENT_EXTRAS_KEY_ITEMS);
        assertEquals("Central", ((MapItem) items[0]).getName());
        // The station is checked to 1e-3 degrees, about 111 m of latitude, while the current
        // position is checked to 1e-6 because it must equal the fix given above.
        assertEquals(47.3793, ((MapItem) items[0]).getLatitude(), 1e-3);
        assertEquals(8.5438, ((MapItem) items[0]).getLongitude(), 1e-3);
        assertEquals(home.getString(R.string.current_position), ((MapItem) items[1]).getName());
        assertEquals(47.3779, ((MapItem) items[1]).getLatitude(), 1e-6);

        // By the lake no station lies within the radius, so the list takes the wider one.
        Location lakeside = new Location(LocationManager.GPS_PROVIDER);
        lakeside.setLatitude(47.355);
        lakeside.setLongitude(8.553);
        // simulateLocation hands the new fix to the registered listeners, and idling the looper
        // lets the list refresh before it is counted.
        shadowOf(locationManager).simulateLocation(lakeside);
        shadowOf(Looper.getMainLooper()).idle();
        // The same ListView reference found earlier now reports seven rows, so the list was
        // updated in place.
        assertEquals(7, list.getCount());
        assertEquals("Stadelhofen", ((ListItem) list.getItemAtPosition(0)).getTitle());
    }
}
