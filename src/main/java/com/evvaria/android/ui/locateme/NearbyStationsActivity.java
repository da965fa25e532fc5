/*
 * Shows the stations within a radius of one reference station, whose id, name, city, radius and
 * start time arrive as intent extras. onCreate reads the extras into fields. updateNavigation then
 * looks up the station's coordinates, queries nearby stations and binds them to the list through
 * NearbyStationsAdapter, with this activity as the show-on-map listener. The stored northing,
 * easting and radius are reused later by getSecondMapItem, so updateNavigation must run before any
 * map click. A browsing-limit flag read from the extras turns off both row clicks and map clicks.
 */
package com.evvaria.android.ui.locateme;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.evvaria.android.App;
import com.evvaria.android.Configuration;
import com.evvaria.android.R;
import com.albedor.android.girders.location.LocationUtils;
import com.evvaria.android.model.NearbyStationListItem;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.ui.locateme.map.MapItem;
import com.evvaria.android.ui.stations.departure.DeparturesActivity;

/**
 * Display the list of stations close to the stationId configured in intentExtras
 */
public class NearbyStationsActivity extends AbstractNearbyStationsActivity implements ShowOnMapClickListener {
  public static final String INTENT_EXTRAS_KEY_STATION_ID = "evvaria.stationId";
  public static final String INTENT_EXTRAS_KEY_NEARBY_STATION_RADIUS = "evvaria.nearbyStationRadius";
  public static final String INTENT_EXTRAS_KEY_STATION_NAME = "evvaria.stationName";
  public static final String INTENT_EXTRAS_KEY_STATION_CITY = "evvaria.stationCity";
  public static final String INTENT_EXTRAS_KEY_FROM_TIMESTAMP = "evvaria.nearbyFromTimestamp";

  private String stationName;
  private String stationCity;
  private int stationId;
  private int nearbyStationRadius;
  /**
   * Coordinates of the reference station: index 0 of getStationLocation's result is taken as
   * northing and index 1 as easting, and getSecondMapItem converts them for the map pin.
   */
  private double northing;
  private double easting;
  /**
   * When true, onItemClick and onShowOnMapClick return at once without acting.
   */
  private boolean browsingLimitReached = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_list);

    // Get the station data from the extras
    Bundle extras = getIntent().getExtras();
    stationId = extras.getInt(NearbyStationsActivity.INTENT_EXTRAS_KEY_STATION_ID, -1);
    stationName = extras.getString(NearbyStationsActivity.INTENT_EXTRAS_KEY_STATION_NAME);
    stationCity = extras.getString(NearbyStationsActivity.INTENT_EXTRAS_KEY_STATION_CITY);
    nearbyStationRadius = extras.getInt(NearbyStationsActivity.INTENT_EXTRAS_KEY_NEARBY_STATION_RADIUS, Configuration.getLocateMeRadius());
    final int departuresStartNumber = extras.getInt("evvaria.departuresStartNumber", 0);
    // Example: a start number of 4 keeps browsing enabled, while 5 or any higher value locks it.
    browsingLimitReached = departuresStartNumber >= DeparturesActivity.MAX_BROWSING_DEPTH;
    fromTimestamp = extras.getLong(INTENT_EXTRAS_KEY_FROM_TIMESTAMP, 0);

    setTitle(stationName != null ? stationName : getText(R.string.stations_nearby));

    updateNavigation();
  }

  public void updateNavigation() {
    Schedule schedule = getSchedule();
    // Retrieve the northing and easting for the current station
    double[] stationLocation = App.getInstance().getScheduleDatabaseService().getStationLocation(schedule, stationId);
    if (stationLocation != null) {
      northing = stationLocation[0];
      easting = stationLocation[1];
    } else {
      // Unknown station location, set to zero
      northing = 0;
      easting = 0;
    }

    // Get nearby stations
    NearbyStationListItem[] stations = App.getInstance().getScheduleDatabaseService()
        .getNearbyStations(getSchedules().getSchedules(), northing, easting, nearbyStationRadius, stationId);

    // The wider radius is tried only when extended search is enabled and the first query returned
    // nothing. The widened value stays in nearbyStationRadius, so the departure intent built in
    // getSecondMapItem carries it too.
    if (Configuration.isLocateMeExtendedSearch()) {
      if (stations.length == 0) {
        nearbyStationRadius = Configuration.getLocateMeRadiusExtended();
        stations = App.getInstance().getScheduleDatabaseService().getNearbyStations(
                getSchedules().getSchedules(), northing, easting,
                nearbyStationRadius, stationId);
      }
    }

    // Build station list
    listAdapter = new NearbyStationsAdapter(NearbyStationsActivity.this, R.layout.list_item_station_with_distance,
        stations, this);
    AbsListView listView = (AbsListView) findViewById(R.id.navigation_list);
    listView.setAdapter(listAdapter);
    listView.setOnItemClickListener(this);
    if (browsingLimitReached) {
      // A fully transparent selector hides the press highlight, matching onItemClick, which
      // ignores taps while the limit is reached.
      listView.setSelector(new ColorDrawable(0));
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (browsingLimitReached) {
      return;
    }
    super.onItemClick(parent, view, position, id);
  }

  @Override
  protected MapItem getSecondMapItem() {
    // LocationUtils.ch1903ToWgs84 turns the stored northing and easting into latitude at index 0
    // and longitude at index 1. A station whose location was not found is converted from the zero
    // point set in updateNavigation.
    double[] wgs84 = LocationUtils.ch1903ToWgs84(northing, easting);
    double lat = wgs84[0];
    double lon = wgs84[1];
    // The green pin carries an intent back to this station's departures, built with the current
    // radius and a final true flag.
    Intent departureIntent = getDepartureActivityIntent(NearbyStationsActivity.this, getSchedule(),
        stationId, stationName, stationCity, nearbyStationRadius, true);
    return new MapItem(stationName, stationCity, lat, lon, R.drawable.map_pin_green, departureIntent);
  }

  @Override
  public void onShowOnMapClick(NearbyStationListItem item) {
    if (browsingLimitReached) {
      return;
    }
    // Create the map items and navigate to the map page
    MapItem mapItem = getMapItem(NearbyStationsActivity.this, item);
    MapItem stationMapItem = getSecondMapItem();
    showMapForItem(NearbyStationsActivity.this, mapItem, stationMapItem);
  }

}
