/*
 * Opens the beacon screen from the home drawer and checks its nearby stations list. Refusing the
 * location permission leaves an explanatory empty view. After the permission is granted, with a
 * GPS fix near Zürich HB, the locate me action fills the list with the nearest station first.
 */
package com.evvaria.android.ui.locateme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.R;
import com.evvaria.android.model.NearbyStationListItem;
import com.evvaria.android.ui.home.HomeActivity;
import com.evvaria.android.ui.home.HomeActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LocateMeBeaconFragmentTest extends AppTestCase {

    @Test
    public void listsTheStationsAroundYouOnceLocationIsAllowed() throws Exception {
        installNetwork("zh");
        app.getSharedPreferencesStorage().storeBoolean("hasSeenOnBoarding", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeActivityTest.tap(home, R.string.use_beacon);
        // The drawer tap replaces the fragment in a transaction that commits only when the main
        // looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        LocateMeBeaconFragment beacon = (LocateMeBeaconFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // the user refuses the location permission
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        // The permission result is fed back with the request code of the last request, so the
        // activity routes it as the answer to its own request.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode, location,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(((TextView) beacon.getListView().getEmptyView()).getText().toString()
                .startsWith(home.getString(R.string.location_permission_is_not_granted)));

        shadowOf(app).grantPermissions(location);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix lies next to Zürich HB, which must head the list, with Central second.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(47.3779, 8.5403));
        // Choosing the locate me action makes the fragment try again now that the permission is
        // granted and GPS is enabled; the looper then runs so the result reaches the list.
        home.onOptionsItemSelected(home.getMenu().findItem(R.id.action_locate_me));
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter stations = beacon.getListAdapter();
        assertEquals("Zürich HB", ((NearbyStationListItem) stations.getItem(0)).getTitle());
        assertEquals("Central", ((NearbyStationListItem) stations.getItem(1)).getTitle());
    }
}
