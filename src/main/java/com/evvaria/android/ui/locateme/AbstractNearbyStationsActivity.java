/*
 * Shared base for activities that list nearby stations: a click on a row builds an intent for
 * DeparturesActivity from the selected NearbyStationListItem and starts it. Static helpers turn a
 * station item into a MapItem with WGS84 coordinates and a departure intent, and pass one or two
 * MapItems to ShowMapActivity. When the map classes cannot be loaded or the map activity cannot be
 * started, the helpers only log. Subclasses supply an optional second map item, such as the
 * current position, through getSecondMapItem.
 */
package com.evvaria.android.ui.locateme;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.common.collect.Lists;
import com.evvaria.android.R;
import com.albedor.android.girders.location.LocationUtils;
import com.evvaria.android.model.NearbyStationListItem;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.ui.locateme.map.MapItem;
import com.evvaria.android.ui.locateme.map.ShowMapActivity;
import com.evvaria.android.ui.stations.AbstractScheduleActivity;
import com.evvaria.android.ui.stations.departure.DeparturesActivity;

import org.apache.commons.lang3.Validate;

/**
 * Factors out code that can be shared between different activities that manage a list of nearby stations.
 * 
 */
public abstract class AbstractNearbyStationsActivity extends AbstractScheduleActivity implements AdapterView.OnItemClickListener {

	protected ListAdapter listAdapter;
	/**
	 * Start time sent as evvaria.departuresFromTimestamp to DeparturesActivity; 0 unless a
	 * subclass changes it.
	 */
	protected long fromTimestamp = 0;

	private static final String LOG_TAG = "NearbyStationsActivity";

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The list must hold NearbyStationListItem objects; any other row type throws
		// ClassCastException here.
		NearbyStationListItem selectedItem = (NearbyStationListItem) parent.getItemAtPosition(position);
		int selectedStationId = selectedItem.getId();
		String selectedStationReferenceId = selectedItem.getReferenceId();
		String selectedStationName = selectedItem.getTitle();
		String selectedStationCity = selectedItem.getSubtitle();
		int nearbyStationsRadius = selectedItem.getNearbyStationRadius();
		boolean stationHasCompleteSchedule = selectedItem.hasCompleteSchedule();

		// The schedule's URL is sent under evvaria.schedules as a one-element list.
		Schedule schedule = (Schedule) selectedItem.getSchedule();

		Intent intent = new Intent(this, DeparturesActivity.class);
		intent.putExtra("evvaria.schedules", Lists.newArrayList(schedule.getUrl()));
		intent.putExtra("evvaria.stationId", selectedStationId);
		intent.putExtra("evvaria.stationReferenceId", selectedStationReferenceId);
		intent.putExtra("evvaria.stationName", selectedStationName);
		intent.putExtra("evvaria.stationCity", selectedStationCity);
		intent.putExtra("evvaria.departuresFromTimestamp", fromTimestamp);
		intent.putExtra("evvaria.nearbyStationRadius", nearbyStationsRadius);
		intent.putExtra("evvaria.stationHasCompleteSchedule", stationHasCompleteSchedule);
		// The start number is forwarded from this activity's own intent, defaulting to 0 when it
		// is absent.
		intent.putExtra("evvaria.departuresStartNumber", getIntent().getIntExtra("evvaria.departuresStartNumber", 0));
		startActivity(intent);
	}

	/**
	 * Shows items in a map.
	 */
	public static void showMapForItem(Activity activity, MapItem itemMapItem, MapItem currentLocationMapItem) {
		// Referencing the class literals forces the map classes to load; if that fails, the error
		// is caught as a Throwable, so a NoClassDefFoundError is also handled, and the method
		// returns without showing anything.
		try {
			// Check if the Google Maps APIs are installed and the available to avoid running into a NoClassDefFoundError.
			Validate.notNull(MapView.class);
			Validate.notNull(MapActivity.class);
		} catch (Throwable e) {
			Log.e(LOG_TAG, "Google Maps APIS are not installed");
			return;
		}

		MapItem[] mapItems;
		Intent[] mapItemsIntents;
		// With a known current location the map gets two items, the station first; otherwise it
		// gets the station alone. Each item's intent sits at the same index in mapItemsIntents.
		if (currentLocationMapItem != null) {
			mapItems = new MapItem[] { itemMapItem, currentLocationMapItem };
			mapItemsIntents = new Intent[] { itemMapItem.getIntent(), currentLocationMapItem.getIntent() };
		} else {
			mapItems = new MapItem[] { itemMapItem };
			mapItemsIntents = new Intent[] { itemMapItem.getIntent() };
		}
		try {
			// Starting the map activity may still fail at runtime when the Maps APIs are not usable.
			Intent intent = new Intent(activity, ShowMapActivity.class);
			intent.putExtra("evvaria.mapHeaderTitle", itemMapItem.getName());
			intent.putExtra("evvaria.mapItems", mapItems);
			intent.putExtra("evvaria.mapItemsIntents", mapItemsIntents);

			activity.startActivity(intent);
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Google Maps APIS are not installed");
		}
	}

	/**
	 * Returns a MapItem for a given station list item.
	 */
	public static MapItem getMapItem(Activity activity, NearbyStationListItem item) {
		// Map this position into a MapItem.
		int stationId = item.getId();
		String stationName = item.getTitle();
		String stationCity = item.getSubtitle();
		int nearbyStationRadius = item.getNearbyStationRadius();
		boolean stationHasCompleteSchedule = item.hasCompleteSchedule();

		// Convert the CH1903 coordinates into WGS84, as expected by ShowMapActivity.
		double[] wgs84 = LocationUtils.ch1903ToWgs84(item.getNorthing(), item.getEasting());
		double latitude = wgs84[0];
		double longitude = wgs84[1];

		Schedule schedule = (Schedule) item.getSchedule();

		// Unlike onItemClick, this intent carries no reference id and no departure timestamp.
		Intent intent = getDepartureActivityIntent(activity, schedule, stationId, stationName, stationCity, nearbyStationRadius, stationHasCompleteSchedule);

		// The station gets the red pin, and the departure intent travels with the item to the map.
		return new MapItem(stationName, stationCity, latitude, longitude, R.drawable.map_pin_red, intent);
	}

	/**
	 * Returns the intent to start the {@link com.evvaria.android.ui.stations.departure.DeparturesActivity} activity for a given station.
	 * 
	 * @param activity
	 * @param schedule
	 * @param stationId
	 * @param stationName
	 * @param stationCity
	 * @param nearbyStationRadius
	 * @param stationHasCompleteSchedule
	 * @return
	 */
	protected static Intent getDepartureActivityIntent(Activity activity, Schedule schedule, int stationId, String stationName, String stationCity,
			int nearbyStationRadius, boolean stationHasCompleteSchedule) {
		Intent intent = new Intent(activity, DeparturesActivity.class);
		intent.putExtra("evvaria.schedules", Lists.newArrayList(schedule.getUrl()));
		intent.putExtra("evvaria.stationId", stationId);
		intent.putExtra("evvaria.stationName", stationName);
		intent.putExtra("evvaria.stationCity", stationCity);
		intent.putExtra("evvaria.nearbyStationRadius", nearbyStationRadius);
		intent.putExtra("evvaria.stationHasCompleteSchedule", stationHasCompleteSchedule);
		// The start number is copied from the calling activity's intent, 0 if absent.
		intent.putExtra("evvaria.departuresStartNumber", activity.getIntent().getIntExtra("evvaria.departuresStartNumber", 0));
		return intent;
	}

	/**
	 * Callers may pass the result to showMapForItem, where null means the station is shown on its
	 * own.
	 */
	protected abstract MapItem getSecondMapItem();
}
