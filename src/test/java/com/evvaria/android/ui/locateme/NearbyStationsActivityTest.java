package com.evvaria.android.ui.locateme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.R;
import com.evvaria.android.ui.locateme.map.MapItem;
import com.evvaria.android.ui.locateme.map.MapOverlayLayer;
import com.evvaria.android.ui.locateme.map.ShowMapActivity;
import com.evvaria.android.ui.stations.departure.DeparturesActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.common.collect.Lists;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class NearbyStationsActivityTest extends AppTestCase {

    private Intent departuresOf(int stationId, String name) {
        Intent intent = new Intent(app, DeparturesActivity.class);
        intent.putExtra("evvaria.schedules", Lists.newArrayList(app.getScheduleManager().getActiveSchedules(System.currentTimeMillis()).get(0).getUrl()));
        intent.putExtra("evvaria.stationId", stationId);
        intent.putExtra("evvaria.stationName", name);
        intent.putExtra("evvaria.stationCity", "Zürich");
        intent.putExtra("evvaria.nearbyStationRadius", 800);
        intent.putExtra("evvaria.stationHasCompleteSchedule", true);
        return intent;
    }

    /**
     * No station lies within Oerlikon's own radius, so the list takes the wider one; a distance shows both stations
     * on the map, where a tapped pin's popup opens its departures and the directions item routes between them.
     */
    @Test
    @Config(shadows = ShadowSdkSandboxActivityAuthority.class)
    public void nearbyStationsOfOerlikonAndTheMap() throws Exception {
        installNetwork("zh");
        DeparturesActivity departures = Robolectric.buildActivity(DeparturesActivity.class, departuresOf(6, "Oerlikon")).setup().get();
        departures.onOptionsItemSelected(shadowOf(departures).getOptionsMenu().findItem(R.id.action_show_nearby_stations));
        Intent nearbyIntent = shadowOf(departures).getNextStartedActivity();
        NearbyStationsActivity nearby = Robolectric.buildActivity(NearbyStationsActivity.class, nearbyIntent).setup().get();

        ListView list = (ListView) nearby.findViewById(R.id.navigation_list);
        assertEquals(6, list.getCount());
        assertEquals("Hardbrücke", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_title)).getText().toString());
        list.performItemClick(null, 1, 0);
        assertEquals("Central", shadowOf(nearby).getNextStartedActivity().getStringExtra("evvaria.stationName"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.nearby_list_item_distance_layout).performClick();
        Intent showMap = shadowOf(nearby).getNextStartedActivity();
        assertEquals(ShowMapActivity.class.getName(), showMap.getComponent().getClassName());

        ShowMapActivity map = Robolectric.buildActivity(ShowMapActivity.class, showMap).setup().get();
        // The hosted MapActivity's window is a view namespace of its own.
        View hosted = map.getSupportFragmentManager().findFragmentById(R.id.map_fragment).getView();
        MapView mapView = (MapView) ((ViewGroup) hosted.findViewById(R.id.map_activity_layout)).getChildAt(0);
        MapItem hardbruecke = (MapItem) showMap.getParcelableArrayExtra(ShowMapActivity.INTENT_EXTRAS_KEY_ITEMS)[0];
        tap(mapView, hardbruecke.getGeoPoint());
        ViewGroup popup = (ViewGroup) mapView.getChildAt(0);
        assertEquals("Hardbrücke", ((TextView) popup.findViewById(R.id.map_popup_title)).getText().toString());
        popup.getChildAt(0).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DeparturesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(7, opened.getIntExtra("evvaria.stationId", -1));
        // A tap beside the pins keeps the popup, a drag of the map takes it away.
        drag(mapView, 5, 0);
        assertEquals(1, mapView.getChildCount());
        drag(mapView, 5, 100);
        assertEquals(0, mapView.getChildCount());
        // Oerlikon has its own marker: once such items are cleared, a tap where it stood opens nothing.
        ((MapOverlayLayer) mapView.getOverlays().get(0)).clearCurrentPositonOverlayItem();
        MapItem oerlikon = (MapItem) showMap.getParcelableArrayExtra(ShowMapActivity.INTENT_EXTRAS_KEY_ITEMS)[1];
        tap(mapView, oerlikon.getGeoPoint());
        assertEquals(0, mapView.getChildCount());
        map.onOptionsItemSelected(shadowOf(map).getOptionsMenu().findItem(R.id.action_directions));
        assertEquals("http://maps.google.com/?saddr=" + oerlikon.getLatitude() + "," + oerlikon.getLongitude() + "&daddr="
                + hardbruecke.getLatitude() + "," + hardbruecke.getLongitude(), shadowOf(map).getNextStartedActivity().getDataString());

        // A station that is no longer in the timetable has no location: the list stays empty.
        nearby = Robolectric.buildActivity(NearbyStationsActivity.class, nearbyIntent.putExtra("evvaria.stationId", 99)).setup().get();
        assertEquals(0, ((ListView) nearby.findViewById(R.id.navigation_list)).getCount());
    }

    /** Puts a finger on the map at (from, from), moves it by distance on both axes and lifts it. */
    private static void drag(MapView mapView, float from, float distance) {
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, from, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, from + distance, from + distance, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, from + distance, from + distance, 0));
    }

    /** Taps the map at the point, as a finger does. */
    private static void tap(MapView mapView, GeoPoint point) {
        double scale = 256.0 * (1 << mapView.getZoomLevel()) / 360e6;
        float x = (float) (mapView.getWidth() / 2 + (point.getLongitudeE6() - mapView.getMapCenter().getLongitudeE6()) * scale);
        float y = (float) (mapView.getHeight() / 2 + (mapView.getMapCenter().getLatitudeE6() - point.getLatitudeE6()) * scale);
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
