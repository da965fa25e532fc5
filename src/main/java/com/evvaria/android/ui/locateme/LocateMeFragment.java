/*
 * Shows the stations near the device's position in a list fragment. Location permission is checked
 * through LocationPermissionDelegate on resume. Once permission is granted, LocationService starts
 * and calls receivedLocation, which converts the fix to CH1903 and queries the schedule database
 * within the configured radius, retrying with a wider radius when that is enabled and nothing was
 * found. The list adapter is then either rebuilt or just refreshed, depending on how far the
 * device moved. When location is unavailable, disabled or not permitted, the list is cleared and
 * the empty view shows an HTML message whose links are turned into ClickableSpans that open the
 * app or system settings.
 */
package com.evvaria.android.ui.locateme;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.google.common.collect.Lists;
import com.evvaria.android.App;
import com.evvaria.android.Configuration;
import com.evvaria.android.R;
import com.albedor.android.girders.location.LocationUtils;
import com.evvaria.android.model.NearbyStationListItem;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.service.location.location.LocationPermissionDelegate;
import com.evvaria.android.service.location.location.LocationService;
import com.evvaria.android.service.location.location.LocationServiceConfig;
import com.evvaria.android.service.location.location.LocationServiceListener;
import com.evvaria.android.ui.base.LoggingListFragment;
import com.evvaria.android.ui.home.HomeActivity;
import com.evvaria.android.ui.locateme.map.MapItem;
import com.evvaria.android.ui.stations.departure.DeparturesActivity;

import java.util.List;

/**
 * Lists the stations near the current location.
 * 
 */
public class LocateMeFragment extends LoggingListFragment implements LocationServiceListener, ShowOnMapClickListener, LocationPermissionDelegate.LocationGrantedCallback {

    private static final String LOG_TAG = "LocateMeF";

    /** Reload nearby stations when moving more than this distance. */
    public static final int MINIMUM_DISTANCE_TO_RELOAD_STATIONS = 100; /* in metres */
    /**
     * Link targets placed in the generated HTML; makeLinkClickable matches these exact strings to
     * choose the click action.
     */
    private static final String LINK_EVVARIA_SETTINGS = "evvaria:settings";
    private static final String LINK_DEVICE_LOCATON_SETTINGS = "device:location_settings";
    private static final String LINK_DEVICE_APP_SETTINGS = "device:app_settings";

    // The LocationService is responsible for updating the current location
    private LocationService locationService;
    /**
     * Location whose stations are currently listed; null until the first fix, which therefore
     * forces a full rebuild.
     */
    private Location lastShownLocation = null;
    private LocationPermissionDelegate locationPermissionDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	locationService = new LocationService(getActivity(), this, LocationServiceConfig.getDefault());
	locationPermissionDelegate = new LocationPermissionDelegate(getActivity());
    }

    @Override
    public void onResume() {
	super.onResume();
	// Passes this fragment as the LocationGrantedCallback, whose onLocationGranted starts the
	// location service and whose onLocationDenied shows the permission message.
	locationPermissionDelegate.onResume(this);
    }

    /**
     * Not an override, so the hosting activity has to forward permission results here for the
     * delegate to see them.
     */
    public void onRequestPermissionsResultForFragment(int requestCode, String[] permissions, int[] grantResults) {
	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	locationPermissionDelegate.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause() {
	// Location updates stop whenever the fragment pauses and restart through the permission flow
	// started in onResume.
	super.onPause();

	// unregister location listener
	locationService.stop();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
	super.onViewCreated(v, savedInstanceState);
	setEmptyText(getString(R.string.empty));
    }

    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
	// The cast requires the list adapter to return NearbyStationListItem rows.
	NearbyStationListItem selectedItem = (NearbyStationListItem) parent.getAdapter().getItem(position);

	Schedule schedule = (Schedule) selectedItem.getSchedule();
	int selectedStationId = selectedItem.getId();
	String selectedStationReferenceId = selectedItem.getReferenceId();
	String selectedStationName = selectedItem.getTitle();
	String selectedStationCity = selectedItem.getSubtitle();
	int nearbyStationsRadius = selectedItem.getNearbyStationRadius();
	boolean stationHasCompleteSchedule = selectedItem.hasCompleteSchedule();

	Intent intent = new Intent(getActivity(), DeparturesActivity.class);
	intent.putExtra("evvaria.schedules", Lists.newArrayList(schedule.getUrl()));
	intent.putExtra("evvaria.stationId", selectedStationId);
	intent.putExtra("evvaria.stationReferenceId", selectedStationReferenceId);
	intent.putExtra("evvaria.stationName", selectedStationName);
	intent.putExtra("evvaria.stationCity", selectedStationCity);
	intent.putExtra("evvaria.nearbyStationRadius", nearbyStationsRadius);
	intent.putExtra("evvaria.stationHasCompleteSchedule", stationHasCompleteSchedule);
	// The start number comes from the hosting activity's intent, 0 if absent; unlike the base
	// activity, no departure timestamp is sent.
	intent.putExtra("evvaria.departuresStartNumber", getActivity().getIntent().getIntExtra("evvaria.departuresStartNumber", 0));
	startActivity(intent);
    }

    @Override
    public void receivedLocation(Location location, boolean isLastKnownLocation) {
	// Location callbacks can still arrive after the view is gone; the list is then left alone.
	if (isViewDestroyed()) {
	    return;
	}

	// The empty text is switched before loading, so an empty result reads as "no network for this
	// place" rather than the generic text.
	setEmptyText(getString(R.string.no_network_installed_for_current_location));

	NearbyStationListItem[] nearbyStations = loadItems(location);
	// Compared against the previous location before lastShownLocation is replaced.
	boolean fullUpdateNeeded = fullUpdateNeeded(lastShownLocation, location);

	lastShownLocation = location;
	showItems(nearbyStations, fullUpdateNeeded);
    }

    private boolean fullUpdateNeeded(Location oldLocation, Location newLocation) {
	// With no previous location the distance is Integer.MAX_VALUE, always above the threshold, so
	// the first fix rebuilds the list. Example: a move of 80 m is small, while 100 m or more
	// counts as big.
	double distance = oldLocation == null ? Integer.MAX_VALUE : oldLocation.distanceTo(newLocation);
	boolean isBigMovement = distance >= MINIMUM_DISTANCE_TO_RELOAD_STATIONS;
	if (isBigMovement) {
	    Log.i(LOG_TAG, "BIG movement, old location: " + oldLocation + ", new location: " + newLocation + ", distance " + distance + "m");
	} else {
	    Log.i(LOG_TAG, "small movement, old location: " + oldLocation + ", new location: " + newLocation + ", distance " + distance + "m");
	}
	return isBigMovement;
    }

    private NearbyStationListItem[] loadItems(Location gpsLocation) {
	// Uses nearby stations service to get a list of items.
	long now = System.currentTimeMillis();
	// Schedules valid at the current time; if this is null, the empty array is returned and no
	// query runs.
	List<Schedule> activeSchedules = App.getInstance().getScheduleManager().getActiveSchedules(now);
	NearbyStationListItem[] items = new NearbyStationListItem[0];
	if (activeSchedules != null) {
	    // Convert lat/lon GPS coordinates to the CH1903 ones used by the database.
	    double[] gpsCh = LocationUtils.wgs84ToCh1903(gpsLocation.getLatitude(), gpsLocation.getLongitude());
	    double northing = gpsCh[0];
	    double easting = gpsCh[1];
	    items = App.getInstance().getScheduleDatabaseService().getNearbyStations(activeSchedules, northing, easting, Configuration.getLocateMeRadius(),
		    -1);

	    // The wider radius is tried only when extended search is on and the first query found
	    // nothing.
	    if (Configuration.isLocateMeExtendedSearch() && items.length == 0) {
		// See if there is a timetable containing a station within a large radius to the current location.
		items = App.getInstance().getScheduleDatabaseService().getNearbyStations(activeSchedules, northing, easting, Configuration.getLocateMeRadiusExtended(),
			-1);
	    }
	}
	return items;
    }

    private void showItems(NearbyStationListItem[] items, boolean forceFullUpdate) {
	// Null becomes an empty array, so callers pass null to clear the list.
	if (items == null) {
	    items = new NearbyStationListItem[0];
	}

	ListAdapter currentAdapter = getListAdapter();
	// A new adapter replaces the list after a big move or when none exists yet; this fragment is
	// passed in as the show-on-map listener.
	if (forceFullUpdate || currentAdapter == null) {
	    currentAdapter = new NearbyStationsAdapter(getActivity(), R.layout.list_item_station_with_distance, items, this);
	    setListAdapter(currentAdapter);
	} else {
	    if (currentAdapter != null) {
		ArrayAdapter<NearbyStationListItem> arrayAdapter;
		// On a small move the new items are not handed over; the existing ArrayAdapter, unwrapped
		// first if the list wraps it, is only notified to redraw its current items.
		if (currentAdapter instanceof WrapperListAdapter) {
		    arrayAdapter = (ArrayAdapter<NearbyStationListItem>) ((WrapperListAdapter) currentAdapter).getWrappedAdapter();
		} else {
		    arrayAdapter = (ArrayAdapter<NearbyStationListItem>) currentAdapter;
		}
		arrayAdapter.notifyDataSetChanged();
	    }
	}

    }

    @Override
    public void showLocationNotFoundMessage() {
	if (isViewDestroyed()) {
	    return;
	}

	setEmptyText(getString(R.string.location_not_found));
	// Clear the list because the fallback list might not be up-to-date anymore.
	showItems(null, true);
    }

    @Override
    public void showLocationServicesDisabledMessage() {
	showLocationServicesDisabledOrMissingPermissionMessage();
    }

    public void showMissingLocationPermissionMessage() {
	showLocationServicesDisabledOrMissingPermissionMessage();
    }

    public void showLocationServicesDisabledOrMissingPermissionMessage() {
	if (isViewDestroyed()) {
	    return;
	}

	// Provide a link to the system settings while getting the startup mode explained.
	boolean locationServicesDisabled = !locationService.isLocationProviderEnabledInSettings();

	// Show the warning text that the location services are not enabled or the permission is missing.
	StringBuilder sbMessage = new StringBuilder();
	sbMessage.append(getString(locationServicesDisabled ? R.string.location_services_are_disabled : R.string.location_permission_is_not_granted));
	sbMessage.append("<br/>");
	sbMessage.append("<br/>");

	String settingsString = getString(R.string.settings);
	// The href is one of the link constants, later replaced by a ClickableSpan.
	String settingsHtml = " <u><a href=\"" + (locationServicesDisabled ? LINK_DEVICE_LOCATON_SETTINGS : LINK_DEVICE_APP_SETTINGS) + "\">" + settingsString
		+ "</a></u> ";

	// The settings link HTML is inserted as a format argument of the string resource.
	sbMessage.append(getString(locationServicesDisabled ? R.string.please_enable_location_services : R.string.please_give_location_permission, settingsHtml));
	sbMessage.append("<br/>");
	sbMessage.append("<br/>");

	// Show the warning text that the startup mode is set to show nearby stations.
	String appSettingsHtml = " <u><a href=\"" + LINK_EVVARIA_SETTINGS + "\">" + getString(R.string.app_name) + " " + settingsString + "</a></u> ";
	sbMessage.append(getString(R.string.configure_different_startup_screen_due_to_location_service_disabled, appSettingsHtml));

	// Html.fromHtml turns the anchors into URLSpans, which getClickableLinks then replaces.
	Spanned sbMessageHtml = Html.fromHtml(sbMessage.toString());
	setEmptyText(getClickableLinks(sbMessageHtml));
	// Without LinkMovementMethod the empty view would not pass clicks to the spans.
	enableLinksOnEmptyView();

	// Clear the list because the fallback list might not be up-to-date anymore.
	showItems(null, true);
    }

    private void enableLinksOnEmptyView() {
	TextView emptyView = getEmptyView();
	if (emptyView != null) {
	    emptyView.setMovementMethod(LinkMovementMethod.getInstance());
	    emptyView.setLinkTextColor(getResources().getColor(R.color.link_normal));
	}
    }

    protected CharSequence getClickableLinks(CharSequence htmlTextWithoutClickableLinks) {
	SpannableStringBuilder sbClickable = new SpannableStringBuilder(htmlTextWithoutClickableLinks);
	// Collects every URLSpan across the whole text.
	URLSpan[] urls = sbClickable.getSpans(0, htmlTextWithoutClickableLinks.length(), URLSpan.class);
	for (URLSpan url : urls) {
	    makeLinkClickable(sbClickable, url);
	}
	return sbClickable;
    }

    protected void makeLinkClickable(SpannableStringBuilder linkTextSpannableDependingCurrentLocation, final URLSpan span) {
	int start = linkTextSpannableDependingCurrentLocation.getSpanStart(span);
	int end = linkTextSpannableDependingCurrentLocation.getSpanEnd(span);
	int flags = linkTextSpannableDependingCurrentLocation.getSpanFlags(span);
	ClickableSpan clickable = null;

	// Each link constant maps to one action; the replacement keeps the original span's range and
	// flags.
	if (span.getURL().equals(LINK_EVVARIA_SETTINGS)) {
	    clickable = new ClickableSpan() {
		@Override
		public void onClick(View view) {
		    HomeActivity.showSettings(getActivity());
		}
	    };
	} else if (span.getURL().equals(LINK_DEVICE_APP_SETTINGS)) {
	    clickable = new ClickableSpan() {
		@Override
		public void onClick(View view) {
		    // Clears the stored ask-for-permission preference before opening the app details
		    // screen for this package.
		    locationPermissionDelegate.resetStoredUserPreferenceAskForPermission();
		    FragmentActivity fragmentActivity = getActivity();
		    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", fragmentActivity.getPackageName(), null));
		    // FLAG_ACTIVITY_NEW_TASK starts the system settings screen in its own task.
		    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    fragmentActivity.startActivity(i);
		}
	    };
	} else if (span.getURL().equals(LINK_DEVICE_LOCATON_SETTINGS)) {
	    clickable = new ClickableSpan() {
		@Override
		public void onClick(View view) {
		    locationPermissionDelegate.resetStoredUserPreferenceAskForPermission();
		    FragmentActivity fragmentActivity = getActivity();
		    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    fragmentActivity.startActivity(i);
		}
	    };
	}
	linkTextSpannableDependingCurrentLocation.setSpan(clickable, start, end, flags);
	// Removing the URLSpan leaves only the custom click handler on that range.
	linkTextSpannableDependingCurrentLocation.removeSpan(span);
    }

    public void startLocateMe() {
	// Without permission, the stored ask preference is cleared, the message is shown and the
	// delegate is asked to request permission again.
	if (!locationService.isPermissionGranted()) {
	    locationPermissionDelegate.resetStoredUserPreferenceAskForPermission();
	    showMissingLocationPermissionMessage();
	    // Try getting the permission again.
	    locationPermissionDelegate.onResume(this);
	} else {

	    Log.i(LOG_TAG, "startLocateMe()");

	    // Check if we have already shown some stations or we should indicate that a new location is about to be acquired.
	    if (getListAdapter() == null || getListAdapter().isEmpty()) {
		setListAdapter(null);
		setListShown(false);
	    }

	    // Make sure the previous listener has been stopped as there should not be two listeners at the same time.
	    locationService.stop();
	    locationService.start();

	}
    }

    protected MapItem getSecondMapItem() {
	// Current position as a map marker; null when no location is known yet, and the map then shows
	// the station alone.
	Location currentLocation = locationService.getCurrentLocation();
	return currentLocation == null ? null : new MapItem(getString(R.string.current_position), null, currentLocation.getLatitude(), currentLocation.getLongitude(),
		R.drawable.icon_current_location, null);
    }

    @Override
    public void onShowOnMapClick(NearbyStationListItem selectedItem) {
	// Show the results in a map but also the current location.
	MapItem mapItem = AbstractNearbyStationsActivity.getMapItem(getActivity(), selectedItem);
	MapItem currentLocationMapItem = getSecondMapItem();
	AbstractNearbyStationsActivity.showMapForItem(getActivity(), mapItem, currentLocationMapItem);
    }

    public static LocateMeFragment newInstance() {
	return new LocateMeFragment();
    }

    @Override
    public void onLocationGranted() {
	// Permission granted through the delegate starts updates; receivedLocation then fills the
	// list.
	locationService.start();
    }

    @Override
    public void onLocationDenied() {
	showMissingLocationPermissionMessage();
    }

    @Override
    public String getLogTag() {
	return LOG_TAG;
    }

    @Override
    public void showOutdatedLocationMessage() {
	// TODO Not yet implemented.
    }
}
