/*
 * Shows the departures of one station: schedule-database departures first, replaced by real-time
 * departures from the network's server when a background request succeeds. onResume runs
 * fetchDataAndUpdateUi(null) for the database list, starts a BackgroundLoadingTask whose result
 * goes back into fetchDataAndUpdateUi, and arms a timer that repeats one of the two paths each
 * minute. updateUi trims the shared items array into the list, or shows the extended-search panel
 * when it is empty, and then re-applies any line filter built from that array. Service alerts from
 * the server, or an offline-timetable notice, appear in a banner that collapses after a delay
 * based on text length. Row taps open PearlChainActivity until the browsing depth reaches
 * MAX_BROWSING_DEPTH.
 */
package com.evvaria.android.ui.stations.departure;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.evvaria.android.App;
import com.evvaria.android.Configuration;
import com.evvaria.android.R;
import com.evvaria.android.core.TimeUtils;
import com.albedor.android.girders.core.ui.UiUtils;
import com.evvaria.android.core.UrlUtils;
import com.evvaria.android.model.DepartureListItem;
import com.evvaria.android.network.model.Network;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.network.recent.FavoriteStationsManager;
import com.evvaria.android.network.recent.RecentStationsManager;
import com.evvaria.android.network.schedule.DeparturesFromServer;
import com.evvaria.android.network.schedule.DeparturesService;
import com.evvaria.android.service.schedule.BasicScheduleDatabaseService;
import com.evvaria.android.ui.BackgroundLoadingResult;
import com.evvaria.android.ui.locateme.NearbyStationsActivity;
import com.evvaria.android.ui.stations.departure.pearlchain.PearlChainActivity;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class DeparturesActivity extends AbstractTimeActivity implements AdapterView.OnItemClickListener {

	/**
	 * Each DeparturesActivity adds one to the start number it receives, so an intent carrying 4
	 * gives startNumber 5 here, which disables row taps and makes the list selector transparent.
	 */
	public static final int MAX_BROWSING_DEPTH = 5;
	/**
	 * Intent extra keys read in onCreate and written by getDeparturesActivityIntent.
	 */
	public static final String INTENT_EXTRAS_KEY_FROM_TIMESTAMP = "evvaria.departuresFromTimestamp";
	public static final String INTENT_EXTRAS_KEY_START_NUMBER = "evvaria.departuresStartNumber";
	public static final String INTENT_EXTRAS_KEY_ONLY_REAL_TIME = "evvaria.onlyRealtime";
	public static final String INTENT_EXTRAS_KEY_NEARBY_STATION_RADIUS = "evvaria.nearbyStationRadius";
	public static final String INTENT_EXTRAS_KEY_STATION_HAS_COMPLETE_SCHEDULE = "evvaria.stationHasCompleteSchedule";
	private static final String LOG_TAG = "DeparturesActivity";

	private String stationName;
	private String stationCity;

	/**
	 * Browsing depth of this screen, incremented once in onCreate and forwarded to the drill-down
	 * and nearby-stations intents.
	 */
	private int startNumber = 0; // start at 0
	private boolean browsingLimitReached = false;
	/**
	 * Full, unfiltered result of the last fetch. Set to null at the start of fetchDataAndUpdateUi
	 * and never null once it returns, and applyFilter always builds its filtered copy from it, so
	 * clearing a filter restores every row.
	 */
	private DepartureListItem[] items;
	/**
	 * End of the current search window in minutes, taken from the departures service and used only
	 * for the empty-list message.
	 */
	private int endOffset;

	// for nearby stations
	private long fromTimestamp = 0;
	/**
	 * A timestamp of 0 or less means "now": only then does the minute refresh run. A radius above
	 * 0 selects the options menu with the nearby-stations action.
	 */
	private int nearbyStationRadius = 0;

	// line filter
	private String filterLineName;
	private String filterLineEndStation;
	private boolean filterMode;
	private TextView filterMessage;
	/**
	 * First visible row saved before filtering and restored when the filter is switched off.
	 */
	private int lastSavedScrollPosition;

	// search and real time state
	private boolean extendedSearch = false;
	/**
	 * Two-step widening of the search window: the first extended-search click sets extendedSearch,
	 * the second sets extendedSearch2. Both flags go to the offset calculation and to the
	 * real-time request.
	 */
	private boolean extendedSearch2 = false;
	private boolean onlyRealTime = false;
	/**
	 * True only while items came from the server. Passed to the adapter when the list is built.
	 */
	private boolean realTime = false;
	/**
	 * Copy of the "download_real_time_data" preference, re-read in every onResume.
	 */
	private boolean realTimeEnabled = true;

	private Handler handler =  new Handler();

	/**
	 * Bounds in milliseconds for the alert auto-collapse delay that showServiceAlerts derives from
	 * message length.
	 */
	private static final int SERVICE_ALERTS_MIN_DISPLAY_TIME = 10000;
	private static final int SERVICE_ALERTS_MAX_DISPLAY_TIME = 30000;

	// service alerts
	private List<ServiceAlertMessageListItem> serviceAlerts = null;
	private ViewGroup serviceAlertsLayout = null;
	private boolean serviceAlertsExpanded = true;
	/**
	 * Milliseconds before the alert banner collapses, recomputed each time alerts are shown.
	 */
	private int serviceAlertsHideAfter = 5000;

	private boolean addedToFavorites = false;

	/**
	 * Reposts itself every 60 seconds after running. If the last result was real time, it only
	 * sends a new server request and keeps the current list until the response arrives. Otherwise
	 * it reloads from the database straight away.
	 */
	private final Runnable fetchNewDataRunnable = new Runnable() {
		@Override
		public void run() {
			if (realTime) {
				sendRealTimeRequest();
			} else {
				fetchDataAndUpdateUi(null);
			}
			handler.postDelayed(this, FETCH_DATA_INTERVAL);
		}
	};

	/**
	 * Collapses the banner only if it exists and is still expanded, so a user collapse before the
	 * timer fires makes this a no-op.
	 */
	private final Runnable collapseServiceAlertsRunnable = new Runnable() {
		@Override
		public void run() {
			if (serviceAlertsLayout != null && serviceAlertsExpanded) {
				expandCollapseServiceAlerts(false);
			}
		}
	};

	/**
	 * Starts the layout at minus its own height and translates it to 0 over 250 ms, so the banner
	 * slides down into place from above.
	 */
	private final Runnable showServiceAlertsRunnable = new Runnable() {
		@Override
		public void run() {
			if (serviceAlertsLayout != null) {
				int height = serviceAlertsLayout.getHeight();
				UiUtils.startTranslateAnimation(serviceAlertsLayout, 0f, 0f, -height, 0f, 250L);
			}
		}
	};

	/**
	 * Posted only when fetchDataAndUpdateUi falls back to the database while the network has a
	 * real-time server. The change check keeps a repeated notice from rebuilding the banner and
	 * restarting its collapse timer. Each fetch removes this callback first, so a server response
	 * within the delay prevents the notice.
	 */
	private final Runnable showOfflineServiceAlertRunnable = new Runnable() {
		public void run() {
			List<ServiceAlertMessageListItem> alert = getOfflineServiceAlert();
			if (areServiceAlertsChanged(serviceAlerts, alert)) {
				serviceAlerts = alert;
				showServiceAlerts(serviceAlerts);
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The radius is read in onCreate, before the menu is created, so the menu variant is fixed
		// for the life of the activity.
		if (nearbyStationRadius > 0) {
			getMenuInflater().inflate(R.menu.menu_departures_with_nearby, menu);
		} else {
			getMenuInflater().inflate(R.menu.menu_departures_normal, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_favorite:
				onAddToFavorites();
				return true;
			case R.id.action_show_nearby_stations:
				onShowNearByClick();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Icon and title follow addedToFavorites. onAddToFavorites calls invalidateOptionsMenu so
		// that this runs again after a toggle.
		MenuItem item = menu.findItem(R.id.action_favorite);
		item.setIcon(addedToFavorites ? R.drawable.ic_action_important_dark : R.drawable.ic_action_not_important_dark);
		item.setTitle(getString(addedToFavorites ? R.string.remove_from_favorites : R.string.add_to_favorites));

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_departures);

		// The activity requires intent extras. getExtras returns null when there are none, and the
		// reads below would then throw.
		Bundle b = getIntent().getExtras();

		stationName = b.getString("evvaria.stationName");
		stationCity = b.getString("evvaria.stationCity");
		setTitle(stationName == null ? getString(R.string.stations) : stationName);

		onlyRealTime = b.getBoolean(INTENT_EXTRAS_KEY_ONLY_REAL_TIME, false);
		fromTimestamp = b.getLong(INTENT_EXTRAS_KEY_FROM_TIMESTAMP, 0);
		nearbyStationRadius = b.getInt(INTENT_EXTRAS_KEY_NEARBY_STATION_RADIUS, 0);
		startNumber = b.getInt(INTENT_EXTRAS_KEY_START_NUMBER, 0);
		// An absent extra gives 0, so a first-level screen has startNumber 1.
		startNumber++; // increase start number for the current activity

		if (startNumber >= MAX_BROWSING_DEPTH) {
			browsingLimitReached = true;
		}

		navigationView = (AbsListView) findViewById(R.id.navigation_list);
		navigationView.setOnItemClickListener(this);
		navigationView.setOnScrollListener(this);

		if (Configuration.isDeparturesShowIncompleteScheduleNotice()) {
			// Defaults to true, so the notice footer is added only when an intent explicitly says
			// the schedule is incomplete.
			boolean stationHasCompleteSchedule = b.getBoolean(INTENT_EXTRAS_KEY_STATION_HAS_COMPLETE_SCHEDULE, true);
			if (!stationHasCompleteSchedule) {
				// Station has no complete schedule: add footer view
				TextView footerMessageView = new TextView(this);
				footerMessageView.setText(getString(R.string.only_lines_of_zvv));
				footerMessageView.setTextAppearance(this, R.style.list_item_title_disabled);
				footerMessageView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				footerMessageView.setPadding(0, 15, 0, 15);
				footerMessageView.setEnabled(false);

				TextView dummyView = new TextView(this);
				dummyView.setLines(0);

				((ListView) navigationView).addFooterView(dummyView, null, true); // add some spare space
				((ListView) navigationView).addFooterView(footerMessageView, null, false); // add footer view
			}
		}

		// Captured as finals for the delayed runnable below. When there is no schedule, the
		// network id and name are recorded as null.
		final Schedule schedule = getSchedule();
		final Network recentNetwork = schedule != null ? schedule.getNetwork() : null;

		// let the list some time to render
		if (Configuration.isRecentEnabled()) {
			// Runs on the main thread 300 ms later. The recent-stations entry is only marked
			// real-time-only when the station was opened in real-time-only mode and the schedule
			// database returns -1 for its reference id.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					String networkId = recentNetwork != null ? recentNetwork.getId() : null;
					String networkName = recentNetwork != null ? recentNetwork.getName() : null;
					boolean stationRefOnlyRT = false;
					if (onlyRealTime) {
						BasicScheduleDatabaseService scheduleDatabaseService = App.getInstance().getScheduleDatabaseService();
						int stationId = scheduleDatabaseService.getStationId(schedule, stationReferenceId);
						if (stationId == -1) {
							stationRefOnlyRT = true;
						}
					}

					RecentStationsManager recentStationsManager = RecentStationsManager.getInstance();
					// add to the recent stations list
					recentStationsManager.add(stationName, stationCity, networkId, networkName, stationRefOnlyRT, stationReferenceId, true);
				}
			}, 300);
		}

		// Read once at creation. Afterwards onAddToFavorites keeps the flag in step with its own
		// writes.
		addedToFavorites = isAddedToFavorites();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A failure to load time settings is only logged. The list then uses whatever format
		// TimeUtils already holds.
		try {
			TimeUtils.loadTimeFormat(App.getInstance());
			TimeUtils.loadTimeZoneOffset();
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Error loading timezone and time format", e);
		}

		// A user who turned real-time downloads off also loses real-time-only mode for this
		// screen.
		realTimeEnabled = sharedPreferences.getBoolean("download_real_time_data", true);

		if (!realTimeEnabled) {
			onlyRealTime = false;
		}

		// Database data is shown synchronously first so the list is never empty while waiting. The
		// asynchronous real-time response then replaces it through onPostExecute. The timer is
		// armed last.
		fetchDataAndUpdateUi(null);
		sendRealTimeRequest();

		enableDataFetchTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops the minute refresh. onResume reloads and re-arms it.
		disableDataFetchTimer();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// At the depth limit taps do nothing, which matches the transparent selector set in
		// loadItems.
		if (browsingLimitReached) {
			return;
		}

		DepartureListItem item = (DepartureListItem) parent.getItemAtPosition(position);

		String stationName = item.getTitle();
		int traversalId = item.getTraversalId();
		int traversalStartTime = item.getTraversalStartTime();
		int departureTime = item.getDepartureTime();
		String lineName = item.getLineName();
		int lineBgColor = item.getLineNumberBackground();
		int lineFgColor = item.getLineNumberForeground();
		// The trip URL combines the network's real-time server URL with the row's trip href. This
		// assumes a schedule with a network is loaded.
		URL realTimeTripHref = UrlUtils.constructUrl(getSchedule().getNetwork().getRealTimeServerUrl(), item.getRealTimeTripHref());

		// A traversal id of 0 marks a row with no schedule traversal, which the drill-down
		// receives as a real-time line.
		boolean lineRealTime = traversalId == 0;

		Intent drillDownIntent = new Intent(this, PearlChainActivity.class);
		drillDownIntent.putExtra("evvaria.schedules", getSchedules().toScheduleDbNames());
		drillDownIntent.putExtra("evvaria.stationId", stationId);
		drillDownIntent.putExtra("evvaria.stationReferenceId", stationReferenceId);
		drillDownIntent.putExtra("evvaria.stationName", stationName);
		drillDownIntent.putExtra("evvaria.traversalId", traversalId);
		drillDownIntent.putExtra("evvaria.currentStationDepartureTime", departureTime);
		drillDownIntent.putExtra("evvaria.realTimeTripUrl", realTimeTripHref);
		drillDownIntent.putExtra("evvaria.startTime", traversalStartTime);
		drillDownIntent.putExtra("evvaria.lineName", lineName);
		drillDownIntent.putExtra("evvaria.lineBgColor", lineBgColor);
		drillDownIntent.putExtra("evvaria.lineFgColor", lineFgColor);
		drillDownIntent.putExtra("evvaria.lineRealTime", lineRealTime);
		// Passes this screen's already incremented depth, so the next departures screen can count
		// one level deeper.
		drillDownIntent.putExtra("evvaria.departuresStartNumber", startNumber);
		startActivity(drillDownIntent);
	}

	public void onExtendedSearchClick(View view) {

		// The refresh timer is stopped and not re-armed here, so after an extended search the list
		// only reloads on new server responses or the next onResume.
		disableDataFetchTimer();

		// Clicks 1 and 2 widen the window one step each. Once extendedSearch2 is set, further
		// clicks just reload with both flags true.
		if (!extendedSearch2) {
			if (extendedSearch) {
				// click 2
				extendedSearch2 = true;
				extendedSearch = true;
			} else {
				// click 1
				extendedSearch = true;
			}
		}

		fetchDataAndUpdateUi(null);
		sendRealTimeRequest();
	}

	public void onAddToFavorites() {
		// The flag flips before the background write so the menu redraw at the end already shows
		// the new state. The callable reads the flag when it runs on the dispatcher.
		addedToFavorites = !addedToFavorites;

		App.getInstance().getDispatcher().execute(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				final Schedule schedule = getSchedule();
				Network network = null;
				if (schedule != null) {
					network = schedule.getNetwork();
				}
				String networkId = (network != null) ? network.getId() : null;
				String networkName = (network != null) ? network.getName() : null;

				FavoriteStationsManager favoriteStationsManager = FavoriteStationsManager.getInstance();

				if (addedToFavorites) {
					boolean stationRefOnlyRT = false;
					BasicScheduleDatabaseService scheduleDatabaseService = App.getInstance().getScheduleDatabaseService();
					// -1 means the schedule database does not know this reference id, so the
					// favorite is stored as a real-time-only station.
					int stationId = scheduleDatabaseService.getStationId(schedule, stationReferenceId);

					if (stationId == -1) {
						stationRefOnlyRT = true;
					}

					favoriteStationsManager.add(stationName, stationCity, networkId, networkName, stationRefOnlyRT, stationReferenceId, true);

				} else {
					// Deletion is keyed by name, city and network id, without the reference id.
					favoriteStationsManager.delete(stationName, stationCity, networkId);
				}
				return null;
			}
		});

		invalidateOptionsMenu();
	}

	public void onLineNumberClicked(View view) {
		// Each tap on a line number toggles filtering. The filter takes the tapped line text and,
		// when the row has a title view, that row's end station.
		filterMode = !filterMode;
		if (filterMode) {
			// TODO: wrap this logic into separate method
			if (filterMessage == null) {
				// get view stub
				ViewStub emptyView = (ViewStub) findViewById(R.id.simple_message_stub);
				// inflate view stub
				filterMessage = (TextView) emptyView.inflate();
				filterMessage.setText(R.string.filter_message);
				filterMessage.setTextAppearance(this, R.style.list_item_footer_title);

				ViewGroup filterMessageParent = (ViewGroup) filterMessage.getParent();
				ViewGroup.LayoutParams params = filterMessageParent.getLayoutParams();
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				filterMessageParent.setLayoutParams(params);

			} else {
				filterMessage.setVisibility(View.VISIBLE);
			}

		} else {
			// hide the message
			filterMessage.setVisibility(View.GONE);
		}

		// get selected line name
		filterLineName = ((TextView) view).getText().toString();

		// try to get line final station
		TextView finalStationTitle = (TextView) ((ViewGroup) view.getParent()).findViewById(R.id.departure_item_title);
		if (finalStationTitle != null) {
			filterLineEndStation = finalStationTitle.getText().toString();
		}

		// apply the filter
		applyFilter();
	}

	/**
	 * Called after every updateUi, so an active filter survives each refresh and server response.
	 * Rows match when the line name equals the filter ignoring case and, if an end station was
	 * captured, the title equals it exactly. Example: filter "4" with end station set keeps only
	 * line-4 rows to that station. While filtering, every refresh saves the filtered list's first
	 * visible row as the position to restore.
	 */
	private void applyFilter() {
		if (filterMode && filterLineName != null) {
			// save current position
			lastSavedScrollPosition = navigationView.getFirstVisiblePosition();

			int count = items.length;
			List<DepartureListItem> filteredItems = new ArrayList<DepartureListItem>(count);
			for (int i = 0; i < count; i++) {
				DepartureListItem item = items[i];
				if (filterLineName.equalsIgnoreCase(item.getLineName())) {
					if (filterLineEndStation == null
							|| filterLineEndStation.equals(item.getTitle())) {
						filteredItems.add(items[i]);
					}
				}
			}

			loadItems(filteredItems.toArray(new DepartureListItem[0]));
		} else {
			// This branch runs only once after filtering is switched off, because it clears
			// filterLineName. It reloads the full array and scrolls back to the saved row.
			if (filterLineName != null) {
				loadItems(items);
				// restore the saved scroll position
				navigationView.setSelection(lastSavedScrollPosition);
				filterLineName = null;
				filterLineEndStation = null;
			}
		}
	}

	public void onShowNearByClick() {
		Intent intent = new Intent(this, NearbyStationsActivity.class);
		intent.putExtra("evvaria.schedules", getSchedules().toScheduleDbNames());
		intent.putExtra("evvaria.stationId", stationId);
		intent.putExtra("evvaria.stationName", stationName);
		intent.putExtra("evvaria.stationCity", stationCity);
		intent.putExtra("evvaria.nearbyFromTimestamp", fromTimestamp);
		intent.putExtra("evvaria.nearbyStationRadius", nearbyStationRadius);
		intent.putExtra("evvaria.departuresStartNumber", startNumber);
		startActivity(intent);
	}

	/**
	 * A null argument means database only. Server departures are used when their array is non-null
	 * and non-empty, and otherwise the database is queried for the same window. Alerts are
	 * replaced only when they differ from the current ones. After this call items is never null,
	 * and updateUi always runs.
	 */
	public void fetchDataAndUpdateUi(DeparturesFromServer serverDepartures) {
		items = null;

		DeparturesService service = App.getInstance().getDeparturesService();
		long timestamp = service.getReferenceTimestamp(fromTimestamp);
		// Returns the window start and end in minutes relative to the reference time. The last
		// argument is true when showing the current time.
		int[] minutes = service.getDepartureTimeOffsets(timestamp, extendedSearch, extendedSearch2, fromTimestamp <= 0);
		int startOffset = minutes[0];
		endOffset = minutes[1];

		Schedule schedule = getSchedule();

		realTime = false;
		// Cancels any pending offline notice, so a server response arriving within the 2-second
		// delay suppresses it.
		handler.removeCallbacks(showOfflineServiceAlertRunnable);
		if (serverDepartures != null) {
			DepartureListItem[] departuresFromServer = serverDepartures.getDepartures();
			if (departuresFromServer != null && departuresFromServer.length > 0) {
				realTime = true;
				items = departuresFromServer;
			}
			List<ServiceAlertMessageListItem> alerts = serverDepartures.getServiceAlerts();
			if (areServiceAlertsChanged(serviceAlerts, alerts)) {
				serviceAlerts = alerts;
				showServiceAlerts(serviceAlerts);
			}
		}

		if (items == null || items.length == 0) {
			// fetch departures from database
			if (schedule != null) {
				items = service.getDepartureListItemsFromDatabase(schedule, stationId, fromTimestamp, startOffset, endOffset);
				String realTimeServerUrl = getSchedule().getNetwork().getRealTimeServerUrl();
				if (!TextUtils.isEmpty(realTimeServerUrl)) {
					// With real time enabled the notice waits 2000 ms for a server response to
					// cancel it. With real time disabled it is posted at once.
					handler.postDelayed(showOfflineServiceAlertRunnable, realTimeEnabled ? 2000 : 0);
				}

			}
		}

		if (items == null) {
			items = new DepartureListItem[]{};
		}

		updateUi();
	}

	/**
	 * Builds a one-item list holding the offline-timetable notice with no third value, in the same
	 * shape as server alerts.
	 */
	private List<ServiceAlertMessageListItem> getOfflineServiceAlert() {
		List<ServiceAlertMessageListItem> alert = new ArrayList<ServiceAlertMessageListItem>();
		ServiceAlertMessageListItem serviceAlertMessageListItem = new ServiceAlertMessageListItem(
				getString(R.string.offile_timetable_warning_title),
				getString(R.string.offile_timetable_warning_message),
				null);
		alert.add(serviceAlertMessageListItem);
		return alert;
	}

	/**
	 * The position is read before loadItems swaps the adapter, so a user who has scrolled keeps
	 * their place after each refresh.
	 */
	private void updateUi() {
		int currentFirstVisiblePosition = navigationView.getFirstVisiblePosition();
		// update the ui with the items
		int count = items.length;
		if (count > 0) {
			int configMaxDepartures = Configuration.getDeparturesMax();
			// When a positive maximum is configured, only the first rows are kept. Example: with a
			// maximum of 50 and 80 departures, 50 rows remain, and items itself is replaced, so a
			// later filter also sees only those 50.
			if (configMaxDepartures > 0 && count > configMaxDepartures) {
				count = configMaxDepartures;
				DepartureListItem[] itemsReduced = new DepartureListItem[count];
				for (int i = 0; i < count; i++) {
					itemsReduced[i] = items[i];
				}

				items = itemsReduced;
			}
			loadItems(items);

			// hide extended search ux if it is visible
			if (navigationView.getVisibility() == View.GONE) {
				navigationView.setVisibility(View.VISIBLE);
				View extendedSearchContainer = findViewById(R.id.departures_extended_search);
				if (extendedSearchContainer != null) {
					extendedSearchContainer.setVisibility(View.GONE);
				}
			}

			// Until the user scrolls, the list jumps to the first row whose departure time plus
			// real-time delay, in whole minutes, is now or later. Example: departure 36000 s with
			// 120 s delay gives 602 min, which is selected at minute 601. A target of 0 leaves the
			// list where it is.
			if (!userScrolledList) {

				int currentTimeInMinutes = TimeUtils.getCurrentTimeInSecondsSinceMidnight() / 60;
				int targetItem = 0;

				// find the first item departing now or later
				for (int i = 0; i < count; i++) {
					DepartureListItem item = items[i];
					if (item != null) {
						int itemTime = item.getDepartureTime();
						int delay = item.getRealTimeDifferenceInSeconds();
						itemTime = (itemTime + delay) / 60;
						if (itemTime >= currentTimeInMinutes) {
							targetItem = i;
							break; // found!
						}
					}
				}
				if (targetItem > 0) {
					navigationView.setSelection(targetItem);
				}
			} else {
				navigationView.setSelection(currentFirstVisiblePosition);
			}
		} else {
			// tries to access it before modifying
			View extendedSearchContainer = findViewById(R.id.departures_extended_search);
			if (extendedSearchContainer == null) {
				// do view stub
				ViewStub emptyView = (ViewStub) findViewById(R.id.departures_extended_search_stub);
				emptyView.inflate();
			}

			// hide the list
			navigationView.setVisibility(View.GONE);

			// make container visible again
			if (extendedSearchContainer != null) {
				extendedSearchContainer.setVisibility(View.VISIBLE);
			}

			TextView extendedSearchText = (TextView) findViewById(R.id.extendedSearchText);
			if (extendedSearchText != null) {
				String text;
				// A window under 60 minutes shows the 30-minute message. Otherwise it shows whole
				// hours, e.g. an endOffset of 180 shows 3.
				if (endOffset < 60) {
					text = getString(R.string.no_departures_in_the_next_30_minutes);
				} else {
					int hours = endOffset / 60;
					text = String.format(getString(R.string.no_departures_in_the_next_x_hours), hours);
				}
				extendedSearchText.setText(text);
			}

			View button = findViewById(R.id.extendedSearchButton);
			if (button != null) {
				// After both search steps the button becomes INVISIBLE, keeping its space. It only
				// returns from INVISIBLE, never from GONE.
				if (extendedSearch && extendedSearch2) {
					button.setVisibility(View.INVISIBLE); // hide
				} else {
					if (button.getVisibility() == View.INVISIBLE) {
						button.setVisibility(View.VISIBLE);
					}
				}

				// When configuration disables extended search, the button is removed and the text
				// is centered in the parent.
				if (!Configuration.isDeparturesExtendedSearch()) {
					button.setVisibility(View.GONE);

					if (extendedSearchText != null) {
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						extendedSearchText.setLayoutParams(layoutParams);
					}
				}
			}
		}

		applyFilter();
	}

	/**
	 * Null against non-null counts as changed, and two nulls count as unchanged. Otherwise the
	 * lists must have equal size and equal elements in the same order. Example: [a, b] against [b,
	 * a] counts as changed.
	 */
	private boolean areServiceAlertsChanged(List<ServiceAlertMessageListItem> oldList, List<ServiceAlertMessageListItem> newList) {
		if ((oldList == null && newList != null) || (oldList != null && newList == null)) {
			return true;
		}

		if (oldList == null) {
			return false;
		}

		if (newList == null) {
			return false;
		}

		int size = oldList.size();
		if (size != newList.size()) {
			return true;
		}

		for (int i = 0; i < size; i++) {
			ServiceAlertMessageListItem oldMessage = oldList.get(i);
			ServiceAlertMessageListItem newMessage = newList.get(i);
			if (!oldMessage.equals(newMessage)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Builds a new adapter on every call, choosing the row layout by 24-hour format and passing
	 * the current realTime flag and depth-limit state.
	 */
	private void loadItems(DepartureListItem[] items) {
		int layoutFile = TimeUtils.is24hourFormat() ? R.layout.list_item_departure : R.layout.list_item_departure_long;
		listAdapter = new DepartureListItemAdapter(this, layoutFile, items, timeModeRelative, browsingLimitReached, realTime);
		navigationView.setAdapter(listAdapter);

		if (browsingLimitReached) {
			ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
			navigationView.setSelector(color);
		}
	}

	private void enableDataFetchTimer() {
		// Runs only when showing the current time. Any pending refresh is removed first, so
		// repeated resumes never stack timers.
		if (fromTimestamp <= 0) {
			// only when we are on the current time
			handler.removeCallbacks(fetchNewDataRunnable);

			// from now displays the remaining seconds till the next minute
			int firstTimeOffset = TimeUtils.getSecondsTillNextMinute();
			if (firstTimeOffset == 0) {
				firstTimeOffset = 1;
			}
			handler.postDelayed(fetchNewDataRunnable, 1000 * firstTimeOffset);
		}
	}

	private void disableDataFetchTimer() {
		handler.removeCallbacks(fetchNewDataRunnable);
	}

	/**
	 * Requires a loaded schedule with a network. Every call starts a new task, and each response
	 * is applied when it completes.
	 */
	private void sendRealTimeRequest() {
		if (realTimeEnabled) {
			String url = getSchedule().getNetwork().getRealTimeServerUrl();
			if (!TextUtils.isEmpty(url)) {
				BackgroundLoadingTask backgroundLoadingTask = new BackgroundLoadingTask();
				backgroundLoadingTask.execute(url);
			}
		}
	}

	/**
	 * doInBackground turns exceptions and a null response into a result carrying an exception.
	 * onPostExecute runs on the UI thread, always hides the progress bar, and applies only
	 * successful results, so a failure leaves the database list in place.
	 */
	private class BackgroundLoadingTask extends AsyncTask<String, Void, BackgroundLoadingResult> {

		@Override
		protected BackgroundLoadingResult doInBackground(String... urls) {
			DeparturesFromServer departuresFromServer;
			try {
				DeparturesService departuresService = App.getInstance().getDeparturesService();
				departuresFromServer = departuresService.getRealTimeDepartures(getSchedule(), stationReferenceId, fromTimestamp, extendedSearch, extendedSearch2);
			} catch (RuntimeException e) {
				return new BackgroundLoadingResult(e);
			} catch (IOException e) {
				return new BackgroundLoadingResult(e);
			}
			if (departuresFromServer == null) {
				return new BackgroundLoadingResult(new Exception("Error getting response"));
			}
			return new BackgroundLoadingResult(departuresFromServer);
		}

		@Override
		protected void onPostExecute(BackgroundLoadingResult result) {

			View progressBar = findViewById(R.id.progress_bar);

			if (progressBar != null) {
				int visibility = progressBar.getVisibility();

				if (visibility != View.GONE) {
					progressBar.setVisibility(View.GONE);
				}
			}

			if (result == null || result.getException() != null || result.getResponse() == null) {
				Log.e(LOG_TAG, "Error getting realtime data from server");
			} else {
				DeparturesFromServer departuresFromServer = (DeparturesFromServer) result.getResponse();
				fetchDataAndUpdateUi(departuresFromServer);
			}
		}
	}

	/**
	 * Rebuilds the banner rows from scratch. Descriptions get a tag so that
	 * expandCollapseServiceAlerts can find them, and empty descriptions are hidden instead. A null
	 * or empty list only hides an existing banner.
	 */
	private void showServiceAlerts(List<ServiceAlertMessageListItem> serviceAlerts) {
		if (serviceAlerts != null && !serviceAlerts.isEmpty()) {

			ViewStub stub = (ViewStub)findViewById(R.id.service_alerts_stub);
			if (serviceAlertsLayout == null) {
				serviceAlertsLayout = (ViewGroup)stub.inflate();
			} else {
				serviceAlertsLayout.setVisibility(View.VISIBLE);
			}
			serviceAlertsLayout.removeAllViews();
			LayoutInflater layoutInflater = getLayoutInflater();

			int messageLength = 0;
			for (ServiceAlertMessageListItem serviceAlert : serviceAlerts) {
				ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.service_alert_layout, serviceAlertsLayout, false);
				TextView title = (TextView) layout.findViewById(R.id.service_alert_title);
				String text = serviceAlert.getHeaderText();
				// Header text must be non-null, since its length is added to the display-time
				// estimate.
				messageLength += text.length();
				title.setText(text);

				TextView description = (TextView) layout.findViewById(R.id.service_alert_description);
				String descriptionText = serviceAlert.getDescriptionText();

				if (!TextUtils.isEmpty(descriptionText)) {
					description.setText(descriptionText);
					messageLength += descriptionText.length();
					description.setTag("description");
				} else {
					description.setText("");
					description.setVisibility(View.GONE);
				}

				serviceAlertsLayout.addView(layout);
			}
			serviceAlertsLayout.setVisibility(View.VISIBLE);

			serviceAlertsExpanded = true;

			// set auto hide period depending on the total message length
			int estimatedMessageDisplayTime = (int)((messageLength / 20f) * 1000);
			if (estimatedMessageDisplayTime < SERVICE_ALERTS_MIN_DISPLAY_TIME) {
				estimatedMessageDisplayTime = SERVICE_ALERTS_MIN_DISPLAY_TIME;
			} else if (estimatedMessageDisplayTime > SERVICE_ALERTS_MAX_DISPLAY_TIME) {
				estimatedMessageDisplayTime = SERVICE_ALERTS_MAX_DISPLAY_TIME;
			}

			serviceAlertsHideAfter = estimatedMessageDisplayTime;

			autoCollapseServiceAlerts();

			handler.removeCallbacks(showServiceAlertsRunnable);
			handler.post(showServiceAlertsRunnable);
		} else {
			if (serviceAlertsLayout != null) {
				serviceAlertsLayout.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Shows or hides only tagged children, the descriptions, so titles always stay visible. When
	 * collapsing, the scale animation starts before the view is set to GONE.
	 */
	private void expandCollapseServiceAlerts(boolean expand) {
		int messagesListSize = serviceAlertsLayout.getChildCount();
		for (int i = 0; i < messagesListSize; i++) {
			View messageLayout = serviceAlertsLayout.getChildAt(i);
			if (messageLayout instanceof ViewGroup) {
				ViewGroup messageGroup = (ViewGroup) messageLayout;
				int messageElements = messageGroup.getChildCount();
				for (int c = 0; c < messageElements; c++) {
					View messageElement = messageGroup.getChildAt(c);
					Object tag = messageElement.getTag();
					if (tag != null) {
						if (expand) {
							messageElement.setVisibility(View.VISIBLE);
							UiUtils.startScaleAnimation(messageElement, 1f, 1f, 0f, 1f, 50f, 0f, 200);
						} else {
							UiUtils.startScaleAnimation(messageElement, 1f, 1f, 1f, 0f, 50f, 0f, 200);
							messageElement.setVisibility(View.GONE);
						}
					}
				}
			}
		}

		serviceAlertsLayout.invalidate(); // force instant drawing
		serviceAlertsExpanded = expand;
	}

	/**
	 * Replaces any pending collapse, so only the newest delay applies.
	 */
	private void autoCollapseServiceAlerts() {
		handler.removeCallbacks(collapseServiceAlertsRunnable);
		handler.postDelayed(collapseServiceAlertsRunnable, serviceAlertsHideAfter);
	}

	/**
	 * Does nothing before any alert was shown. Collapsing by tap leaves the timer pending, and the
	 * collapse runnable then skips because the banner is no longer expanded.
	 */
	public void onServiceAlertsClick(View v) {
		if (serviceAlertsLayout == null) {
			return;
		}

		boolean expand = !serviceAlertsExpanded;

		expandCollapseServiceAlerts(expand);
		if (serviceAlertsExpanded) {
			// auto collapse after the number of milliseconds estimated
			autoCollapseServiceAlerts();
		}
	}

	/**
	 * The lookup uses name, city, reference id and network id, where the network id is null when
	 * no schedule is loaded.
	 */
	private boolean isAddedToFavorites() {
		FavoriteStationsManager favoriteStationsManager = FavoriteStationsManager.getInstance();

		final Schedule schedule = getSchedule();
		Network network = null;
		if (schedule != null) {
			network = schedule.getNetwork();
		}
		String networkId = (network != null) ? network.getId() : null;
		return favoriteStationsManager.isStationInList(stationName, stationCity, stationReferenceId, networkId);
	}

	/**
	 * Uses the first schedule active at the current time whose database knows the reference id,
	 * and puts only that schedule's URL in the intent. It returns null when no schedule knows the
	 * id. A radius of 0 gives the normal menu, and a complete-schedule flag of true means no
	 * footer notice. No start number is set, so the opened screen starts at depth 1.
	 */
	public static Intent getDeparturesActivityIntent(Activity context, String stReferenceId) {

		Intent intent;
		int stationId;
		BasicScheduleDatabaseService scheduleDatabaseService;
		// go through the active schedules
		for (Schedule schedule : App.getInstance().getScheduleManager().getActiveSchedules(new Date().getTime())) {
			scheduleDatabaseService = App.getInstance().getScheduleDatabaseService();
			stationId = scheduleDatabaseService.getStationId(schedule, stReferenceId);
			if (stationId < 0) {
				continue;
			}

			String stationName = scheduleDatabaseService.getStationName(schedule, stationId);
			String cityName = scheduleDatabaseService.getStationCity(schedule, stReferenceId);
			// getStationName adds ", city"; the screen takes the plain name, as Recent and Favorites store it
			if (cityName != null && stationName.endsWith(", " + cityName)) {
				stationName = stationName.substring(0, stationName.length() - cityName.length() - 2);
			}

			intent = new Intent(context, DeparturesActivity.class);
			intent.putExtra("evvaria.schedules",
					Lists.newArrayList(schedule.getUrl()));
			intent.putExtra("evvaria.stationId", stationId);
			intent.putExtra("evvaria.stationReferenceId", stReferenceId);
			intent.putExtra("evvaria.stationName", stationName);
			intent.putExtra("evvaria.stationCity", cityName);
			intent.putExtra(INTENT_EXTRAS_KEY_NEARBY_STATION_RADIUS, 0);
			intent.putExtra(INTENT_EXTRAS_KEY_STATION_HAS_COMPLETE_SCHEDULE, true);
			return intent;
		}

		return null; // couldn't find schedule
	}


	/**
	 * Returns the given array unchanged and ignores the other arguments. Being protected, it can
	 * be overridden by a subclass.
	 */
	protected DepartureListItem[] filterDepartures(long fromTimestamp, DepartureListItem[] departures, boolean addMidnight) {
		return departures;
	}



}
