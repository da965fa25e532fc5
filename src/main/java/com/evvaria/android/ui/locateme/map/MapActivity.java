/*
 * Shows the map items passed as intent extras on a Google Maps MapView that is built in code and
 * added to the layout. updateMap reads the items and the parallel array of tap intents, picks the
 * center and zoom, then adds every item as a MapOverlayItem to one MapOverlayLayer. With exactly
 * two items, the view is centered on their midpoint and zoomed out according to the distance
 * between them. Any other count centers on the first item at the highest allowed zoom.
 */
package com.evvaria.android.ui.locateme.map;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.evvaria.android.Configuration;
import com.evvaria.android.R;
import com.albedor.android.girders.location.LocationUtils;
import com.evvaria.android.core.MapsUtils;

/**
 * Handle the MapView
 */
public class MapActivity extends com.google.android.maps.MapActivity {

  private MapView mapView;
  private SharedPreferences sharedPreferences;
  private MapItem[] items;
  /**
   * Zoom chosen by updateMap, capped at 19 and never below 1.
   */
  private int zoom;
  private static final int DEFAULT_MARKER = R.drawable.map_pin_red;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_map);

    // Set the window title
    setTitle(getIntent().getStringExtra(ShowMapActivity.INTENT_EXTRAS_KEY_HEADER_TITLE));

    // Prepare the MapView
    String apiKey = Configuration.getGoogleMapsApiKeyProd();

    // The MapView must exist before updateMap runs, because updateMap reads its maximum zoom and
    // adds overlays to it.
    mapView = new MapView(this, apiKey);
    mapView.setClickable(true);
    ViewGroup viewGroup = (ViewGroup) findViewById(R.id.map_activity_layout);
    viewGroup.addView(mapView);

    // Set the overlay items
    updateMap();

    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
  }

  /**
   * Prepare the map view by showing the map items
   */
  public void updateMap() {
    Bundle extras = getIntent().getExtras();
    // Without extras the map stays empty and no overlay is added.
    if (extras == null) {
      return;
    }

    // Get the map items themself
    Parcelable[] data = extras.getParcelableArray(ShowMapActivity.INTENT_EXTRAS_KEY_ITEMS);
    int dataLength = data.length;
    items = new MapItem[dataLength];
    for (int i = 0; i < dataLength; i++) {
      items[i] = (MapItem) data[i];
    }

    // Get tapable intents for the map items
    data = extras.getParcelableArray(ShowMapActivity.INTENT_EXTRAS_KEY_ITEMS_INTENTS);
    int intentLength = data.length;
    Intent[] itemIntents = new Intent[intentLength];
    for (int i = 0; i < intentLength; i++) {
      itemIntents[i] = (Intent) data[i];
    }

    int maxZoom = mapView.getMaxZoomLevel();
    if (maxZoom > 19) {
      maxZoom = 19;
    }

    zoom = maxZoom;

    // Handle the case of just one map item
    MapItem item = items[0];
    GeoPoint center = item.getGeoPoint();

    // Handle the case where a route is displayed
    if (dataLength == 2) {
      double latPoint1 = item.getLatitude();
      double lonPoint1 = item.getLongitude();
      MapItem lastMapItem = items[1];
      double latPoint2 = lastMapItem.getLatitude();
      double lonPoint2 = lastMapItem.getLongitude();
      double[] midPointCoordinate = LocationUtils.midPoint(latPoint1, lonPoint1, latPoint2, lonPoint2);

      center = MapsUtils.convertToGeoPoint(midPointCoordinate[0], midPointCoordinate[1]);

      float[] results = new float[1];
      // Location.distanceBetween writes the distance in meters into results[0], and that value is
      // truncated to an int for calculateZoom.
      Location.distanceBetween(latPoint1, lonPoint1, latPoint2, lonPoint2, results);
      // Determine zoom based on distance
      zoom = calculateZoom((int) results[0], maxZoom);
    }

    // Prepare the map and center it
    MapsUtils.prepareMap(mapView, center, zoom, true);

    // Add all the map items to the layer
    MapOverlayLayer layer;
    layer = new MapOverlayLayer(this, mapView, getResources().getDrawable(DEFAULT_MARKER));
    for (int i = 0; i < dataLength; i++) {
      MapItem mapItem = items[i];

      Intent intent = null;
      // The intents array may be shorter than the items array. Items beyond its length get no tap
      // intent, so their popup shows no arrow and does nothing when clicked.
      if (i < intentLength) {
        intent = itemIntents[i];
      }
      MapOverlayItem layerItem = new MapOverlayItem(mapItem.getGeoPoint(),
              mapItem.getName(), mapItem.getDescription(), intent);
      int markerResId = mapItem.getMarker();
      // If it's another marker other than the default one set, change it
      if (markerResId != DEFAULT_MARKER && markerResId != -1) {
        layerItem.setMarker(getResources().getDrawable(markerResId));
      }
      layer.addOverlay(layerItem);
    }

    mapView.getOverlays().add(layer);
    mapView.invalidate();
  }

  /**
   * Determine the zoom index
   *
   * @param distance the distance in meters
   * @param maxZoom the maximum zoom
   * @return the zoom level, at least one
   */
  private int calculateZoom(int distance, int maxZoom) {
    // Worked example with maxZoom 19: 100 m stays 19, 250 m gives 18, 800 m gives 16, 1500 m gives
    // 15 and 5000 m gives 14. The final floor only matters when maxZoom is 5 or less.
    int zoomLevel = maxZoom;

    if (distance >= 150) {
      if (distance < 300) {
        zoomLevel--;
      } else if (distance < 640) {
        zoomLevel -= 2;
      } else if (distance < 1000) {
        zoomLevel -= 3;
      } else if (distance < 2200) {
        zoomLevel -= 4;
      } else
        zoomLevel -= 5;
    }

    // The zoom must be at least one
    return zoomLevel < 1 ? 1 : zoomLevel;
  }

  /**
   * Returning false tells the Maps library that no route is drawn on this map.
   */
  @Override
  protected boolean isRouteDisplayed() {
    return false;
  }
}
