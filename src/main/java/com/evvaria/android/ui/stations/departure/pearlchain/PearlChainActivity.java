/*
 * Shows the stops of one trip as a vertical list, built either from the schedule database or from
 * a real-time trip response downloaded in the background. onCreate reads the trip, line and
 * station from the intent extras and triggers the first load. onResume starts fetchNewDataRunnable
 * at the next minute boundary, after which it reposts itself every FETCH_DATA_INTERVAL; onPause
 * stops it. In real-time mode BackgroundLoadingTask stores the downloaded JSON and calls
 * updateNavigation, which runs fetchData to turn it into items, rebuilds the adapter and pins a
 * copy of the last stop to the bottom of the screen. Tapping a stop opens DeparturesActivity for
 * that station.
 */
package com.evvaria.android.ui.stations.departure.pearlchain;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvaria.android.App;
import com.evvaria.android.R;
import com.evvaria.android.core.ConnectionUtils;
import com.evvaria.android.core.TimeUtils;
import com.albedor.android.girders.core.ui.UiUtils;
import com.evvaria.android.model.PearlChainListItem;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.realtime.RealTimeParser;
import com.evvaria.android.ui.BackgroundLoadingResult;
import com.evvaria.android.ui.stations.departure.AbstractTimeActivity;
import com.evvaria.android.ui.stations.departure.AbstractTimeListItemAdapter;
import com.evvaria.android.ui.stations.departure.DeparturesActivity;
import com.evvaria.android.ui.utils.ViewComponentUtils;

import java.net.URL;

/**
 * Activity that shows a chain of stations
 */
public class PearlChainActivity extends AbstractTimeActivity implements
		AdapterView.OnItemClickListener {

	private static final String LOG_TAG = "PearlChainActivity";

	public static final String INTENT_EXTRAS_KEY_TRAVERSAL_ID = "evvaria.traversalId";
	public static final String INTENT_EXTRAS_KEY_TRAVERSAL_START_TIME = "evvaria.startTime";
	public static final String INTENT_EXTRAS_KEY_LINE_BG_COLOR = "evvaria.lineBgColor";
	public static final String INTENT_EXTRAS_KEY_LINE_FG_COLOR = "evvaria.lineFgColor";
	public static final String INTENT_EXTRAS_KEY_LINE_NAME = "evvaria.lineName";
	public static final String INTENT_EXTRAS_KEY_REAL_TIME = "evvaria.lineRealTime";
	public static final String INTENT_EXTRAS_KEY_DISPLAY_LINE_ICONS = "evvaria_lineIcons";
	public static final String INTENT_EXTRAS_KEY_CURRENT_STATION_DEPARTURE_TIME = "evvaria.currentStationDepartureTime";
	public static final String INTENT_EXTRAS_ENABLE_STATION_SELECTION = "enable.station.selection";
	/**
	 * Read from the "evvaria.realTimeTripUrl" serializable extra; sendRealTimeRequest calls
	 * toString on it, so it has to be set whenever real-time mode is requested.
	 */
	protected URL realTimeTripUrl;

	private int traversalId;
	private int traversalStartTime;
	private int currentStationDepartureTime;
	private String lineNumber;
	private int lineBgColor;
	private int lineFgColor;
	/**
	 * Replaced as a whole by each fetchData call; updateNavigation checks it for null before
	 * scanning it for the current station.
	 */
	private PearlChainListItem[] items;
	private boolean realTime = false;
	private String stationName;
	private boolean displayLineIcons;
	private boolean stationSelectionEnabled;

	/**
	 * Body of the last successful real-time response; fetchData parses it only when realTime is
	 * set and this is non-null, and otherwise queries the schedule database.
	 */
	private String lastRealtimeResponseJson = null;

	private Handler handler = new Handler();
	/**
	 * Each run posts itself again, so once started the chain keeps refreshing until onPause
	 * removes it; onResume removes any pending copy before posting, so only one chain is ever
	 * queued.
	 */
	private Runnable fetchNewDataRunnable = new Runnable() {
		public void run() {
			if (realTime) {
				sendRealTimeRequest();
			} else {
				updateNavigation();
			}
			handler.postDelayed(fetchNewDataRunnable, FETCH_DATA_INTERVAL);
		}
	};

	/**
	 * Stops each periodic refresh from showing the real-time error again; it is cleared when the
	 * user dismisses the message.
	 */
	private boolean errorMessageShown = false;
	private ViewGroup errorMessageLayout = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_departures_normal, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// The favourite action from the shared departures menu is hidden on this screen.
		menu.findItem(R.id.action_favorite).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pearl_chain);
		TimeUtils.loadTimeZoneOffset();

		// get the extras
		Bundle params = getIntent().getExtras();
		// -1 when the extra is missing; the start time below falls back to 0 in the same way.
		traversalId = params.getInt(INTENT_EXTRAS_KEY_TRAVERSAL_ID, -1);
		realTimeTripUrl = (URL) getIntent().getSerializableExtra(
				"evvaria.realTimeTripUrl");
		stationName = params.getString("evvaria.stationName");
		lineNumber = params.getString(INTENT_EXTRAS_KEY_LINE_NAME);
		currentStationDepartureTime = params
				.getInt(INTENT_EXTRAS_KEY_CURRENT_STATION_DEPARTURE_TIME);
		lineBgColor = params.getInt(INTENT_EXTRAS_KEY_LINE_BG_COLOR);
		lineFgColor = params.getInt(INTENT_EXTRAS_KEY_LINE_FG_COLOR);
		traversalStartTime = params.getInt(INTENT_EXTRAS_KEY_TRAVERSAL_START_TIME, 0);
		realTime = params.getBoolean(INTENT_EXTRAS_KEY_REAL_TIME);
		displayLineIcons = params.getBoolean(INTENT_EXTRAS_KEY_DISPLAY_LINE_ICONS, true);
		stationSelectionEnabled = params.getBoolean(PearlChainActivity.INTENT_EXTRAS_ENABLE_STATION_SELECTION, true);

		setTitle(ViewComponentUtils.getTitleWithLineAndStation(lineNumber,
				stationName, lineBgColor, lineFgColor));

		navigationView = (AbsListView) findViewById(R.id.navigation_list);
		// The activity itself is the first scroll listener; the delayed block in updateNavigation
		// later replaces it with its own listener.
		navigationView.setOnScrollListener(this);
		if (stationSelectionEnabled) {
			navigationView.setClickable(true);
			navigationView.setOnItemClickListener(this);
		} else {
			navigationView.setClickable(false);
		}

		// In real-time mode nothing is listed until BackgroundLoadingTask finishes and calls
		// updateNavigation.
		if (realTime) {
			sendRealTimeRequest();
		} else {
			updateNavigation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(fetchNewDataRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.removeCallbacks(fetchNewDataRunnable);

		// Aligns the first refresh to the minute boundary; a result of 0 becomes 1 so the first
		// refresh is still delayed by one second instead of posted with no delay.
		int secondsTillNextMinute = TimeUtils.getSecondsTillNextMinute();
		if (secondsTillNextMinute == 0) {
			secondsTillNextMinute = 1;
		}
		handler.postDelayed(fetchNewDataRunnable, secondsTillNextMinute * 1000);
	}

	/**
	 * Gathers the tapped stop's data and opens DeparturesActivity, with departures listed from
	 * that stop's arrival time.
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		PearlChainListItem item = (PearlChainListItem) adapterView
				.getItemAtPosition(position);

		int stationId = item.getStationId();

		int nearbyStationRadius = item.getNearbyStationRadius();
		String stationReferenceId = item.getStationReferenceId();
		int arrivalTime = item.getArrivalTime();
		String stationName = item.getTitle();
		String stationCity = item.getSubtitle();
		boolean stationHasCompleteSchedule = item.hasCompleteSchedule();
		// The arrival time is held as seconds since midnight and is converted to an absolute
		// timestamp for the departures screen.
		long departuresFromTimestamp = TimeUtils
				.getTimestampFromSecondsSinceMidnight(arrivalTime);

		Schedule schedule = getSchedule();
		// Items without a subtitle get their city from the schedule database, looked up by the
		// station reference id.
		if (stationCity == null) {
			stationCity = App.getInstance().getScheduleDatabaseService()
					.getStationCity(schedule, stationReferenceId);
		}

		Intent i = new Intent(this, DeparturesActivity.class);
		i.putExtra("evvaria.schedules",
				getSchedules().toScheduleDbNames());
		i.putExtra("evvaria.stationId", stationId);
		i.putExtra("evvaria.stationReferenceId",
				stationReferenceId);
		i.putExtra("evvaria.stationName", stationName);
		i.putExtra("evvaria.stationCity", stationCity);
		i.putExtra("evvaria.nearbyStationRadius",
				nearbyStationRadius);
		i.putExtra("evvaria.stationHasCompleteSchedule",
				stationHasCompleteSchedule);
		i.putExtra("evvaria.departuresFromTimestamp",
				departuresFromTimestamp);

		// Passes on the departuresStartNumber this activity received, 0 when absent.
		int departuresStartNumber = getIntent().getIntExtra(
				"evvaria.departuresStartNumber", 0);
		i.putExtra("evvaria.departuresStartNumber", departuresStartNumber);

		// In real-time mode the station id is looked up again by reference id in the schedule, and
		// putExtra with the same key overwrites the value added above; "evvaria.onlyRealtime" is
		// added while the download_real_time_data preference is on, which is its default.
		if (realTime) {
			stationId = App.getInstance().getScheduleDatabaseService()
					.getStationId(schedule, stationReferenceId);
			i.putExtra("evvaria.stationId", stationId);
			if (sharedPreferences.getBoolean(
					"download_real_time_data", true)) {
				i.putExtra(
						"evvaria.onlyRealtime", true);
			}
		}

		startActivity(i);
	}

	public void updateNavigation() {
		fetchData();

		try {
			// The adapter is built through the first public constructor of
			// PearlChainListItemAdapter, the only one it declares; if that throws, it is logged
			// and the same constructor is called directly with the same arguments.
			listAdapter = (AbstractTimeListItemAdapter) PearlChainListItemAdapter.class
					.getConstructors()[0].newInstance(this,
					R.layout.list_item_pearl_chain, items, timeModeRelative,
					realTime);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error initializing adapter", e);
			listAdapter = new PearlChainListItemAdapter(this,
					R.layout.list_item_pearl_chain, items, timeModeRelative,
					realTime);
		}

		if (listAdapter instanceof PearlChainListItemAdapter) {
			((PearlChainListItemAdapter) listAdapter).setColorLastItem(true);
			((PearlChainListItemAdapter) listAdapter)
					.setDisplayLineIcons(displayLineIcons);
		}

		// Integer.MAX_VALUE marks "no current station"; the loop keeps the first item of
		// STATION_TYPE_CURRENT and hands its index to the adapter.
		int currentStationPosition = Integer.MAX_VALUE;
		if (items != null) {
			for (int i = 0, len = items.length; i < len; i++) {
				if (items[i].getStationType() == PearlChainListItem.STATION_TYPE_CURRENT) {
					currentStationPosition = i;
					break;
				}
			}
			((PearlChainListItemAdapter) listAdapter)
					.setCurrentStationIndex(currentStationPosition);
		}

		// Read before setAdapter, because setting a new adapter resets the list's scroll position.
		int first = navigationView.getFirstVisiblePosition();
		((ListView) navigationView).setDivider(null);
		((ListView) navigationView).setDividerHeight(0);
		navigationView.setAdapter(listAdapter);
		// Until the user has scrolled, each refresh jumps to the current station, except at index
		// 0, which is already at the top; after a scroll the previous first visible row is
		// restored instead.
		if (!userScrolledList) {
			if (currentStationPosition > 0
					&& currentStationPosition != Integer.MAX_VALUE) {
				navigationView.setSelection(currentStationPosition);
			}
		} else {
			navigationView.setSelection(first);
		}

		// Waits 100 ms so the list is laid out, then, if the last row is off screen, builds a
		// separate copy of it and overlays it at the bottom of the list's parent. Example: 12 rows
		// with lastVisiblePosition 11 gives 11 + 1 >= 12, so nothing is added.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				final int count;
				if (listAdapter != null) {
					count = listAdapter.getCount();
				} else {
					count = 0;
				}

				if (count == 0) {
					return;
				}

				if (navigationView.getLastVisiblePosition() + 1 >= count) {
					return;
				}

				final int position = count - 1;

				// Passing no convertView makes the adapter inflate a new view, separate from any
				// row shown inside the list.
				final RelativeLayout lastStationView = (RelativeLayout) listAdapter
						.getView(position, null, null);
				final ImageView lineImageView = (ImageView) lastStationView
						.findViewById(R.id.pearl_item_line_image);
				final TextView titleView = (TextView) lastStationView
						.findViewById(R.id.pearl_item_title);
				final TextView timeView = (TextView) lastStationView
						.findViewById(R.id.pearl_item_time);

				final Resources resources = getResources();
				lastStationView.setBackgroundDrawable(resources
						.getDrawable(R.drawable.lineend_static_bg));
				lastStationView.setFocusable(true);
				lastStationView.setFocusableInTouchMode(true);
				lastStationView
						.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

				// Clicks on the overlay and its children go through onItemClick with the real list
				// and position count - 1, the same path as tapping the last row.
				View.OnClickListener clickListener = new View.OnClickListener() {
					public void onClick(View v) {
						onItemClick(navigationView, lastStationView, position,
								0);
					}
				};

				if (stationSelectionEnabled) {
					lastStationView.setClickable(true);
					lastStationView.setOnClickListener(clickListener);
					lineImageView.setOnClickListener(clickListener);
					titleView.setOnClickListener(clickListener);
					timeView.setOnClickListener(clickListener);
				}

				final Drawable lineEnd = resources
						.getDrawable(R.drawable.lineend_long);
				final Drawable lineEndStatic = resources
						.getDrawable(R.drawable.lineend_static);

				lineImageView.setImageDrawable(lineEndStatic);
				int color = resources.getColor(R.color.gray);
				titleView.setTextColor(color);
				timeView.setTextColor(color);
				View iconImage = lastStationView
						.findViewById(R.id.pearl_item_line_number_image);
				iconImage.setVisibility(View.GONE);

				final RelativeLayout parent = (RelativeLayout) navigationView
						.getParent();
				// With exactly two children, the view at index 1 added by an earlier call is
				// removed first, so repeated refreshes do not stack overlays.
				if (parent.getChildCount() == 2) {
					parent.removeViewAt(1);
				}
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				// A negative 10dp bottom margin pushes the overlay partly below the parent's
				// bottom edge.
				params.bottomMargin = -(int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 10.0f,
						getResources().getDisplayMetrics());
				parent.addView(lastStationView, 1, params);

				// Replaces the scroll listener set in onCreate; any scroll gesture sets
				// userScrolledList, so later refreshes keep the user's position.
				navigationView
						.setOnScrollListener(new AbsListView.OnScrollListener() {

							private int maxVisibleItem;

							public void onScrollStateChanged(
									AbsListView view, int scrollState) {
								userScrolledList = true;

							}

							public void onScroll(AbsListView view,
									int firstVisibleItem,
									int visibleItemCount, int totalItemCount) {
								// maxVisibleItem records the largest first visible index seen
								// while the end of the list is on screen, and the long line end
								// appears only at that position. Example: 12 rows, 5 visible: at
								// first = 7, 7 + 5 = 12, so maxVisibleItem becomes 7 and lineEnd
								// is shown; scrolling back to first = 6 restores lineEndStatic.
								boolean lastItemVisible = (firstVisibleItem + visibleItemCount) == totalItemCount;
								if (lastItemVisible
										&& firstVisibleItem > maxVisibleItem) {
									maxVisibleItem = firstVisibleItem;
								}

								if (lastItemVisible
										&& firstVisibleItem == maxVisibleItem) {
									lineImageView.setImageDrawable(lineEnd);
								} else {
									lineImageView.setImageDrawable(lineEndStatic);
								}
							}
						});

			}
		}, 100);
	}

	/**
	 * The real-time branch expects RealTimeParser.getTrip to return two elements, the item array
	 * and a Boolean; any other result leaves an empty list. A failure while adding line icons is
	 * logged and the items are still used. A true second element shows the real-time error
	 * message. Otherwise the pearl chain is read from the schedule database for this traversal and
	 * station.
	 */
	@SuppressWarnings("unchecked")
	private void fetchData() {

		final Schedule schedule = getSchedule();

		if (realTime && lastRealtimeResponseJson != null) {
			PearlChainListItem[] pearlChain = null;
			boolean tripExists = false;
			Object[] result = RealTimeParser.getTrip(
					lastRealtimeResponseJson, stationReferenceId,
					this.currentStationDepartureTime);
			if (result != null && result.length == 2) {
				pearlChain = (PearlChainListItem[]) result[0];
				tripExists = (Boolean) result[1];
			}

			if (pearlChain != null) {
				try {
					App.getInstance().getScheduleDatabaseService()
							.getPearlChainLineIcons(schedule, pearlChain);
				} catch (RuntimeException e) {
					Log.e(LOG_TAG, "Error generating line icons", e);
				}

				this.items = pearlChain;
			} else {
				this.items = new PearlChainListItem[0];
			}

			if (tripExists) {
				showErrorGettingRealtimeTripErrorMessage();
			}
		} else {
			this.items = App
					.getInstance()
					.getScheduleDatabaseService()
					.getPearlChain(schedule, traversalId, traversalStartTime,
							stationId, currentStationDepartureTime);
		}
	}

	/**
	 * Does nothing for an empty URL string; runtime exceptions thrown when the task is started are
	 * logged, not rethrown.
	 */
	private void sendRealTimeRequest() {
		String realTimeTripUrlString = realTimeTripUrl.toString();
		if (!TextUtils.isEmpty(realTimeTripUrlString)) {
			try {
				new BackgroundLoadingTask().execute(realTimeTripUrlString);
			} catch (RuntimeException e) {
				Log.e(LOG_TAG, "Error sending realtime request", e);
			}
		}
	}

	/**
	 * The message is shown only while no earlier one is pending, and the flag is set whether or
	 * not it was shown.
	 */
	private void showErrorGettingRealtimeTripErrorMessage() {
		if (!this.errorMessageShown) {
			this.showError(
					getString(R.string.error_loading_realtime_trip));
		}
		this.errorMessageShown = true;
	}

	/**
	 * Reuses one inflated error layout and inserts it at index 1 of the list's parent whenever it
	 * is detached. Its content is rebuilt on each call, and it stays INVISIBLE until a 200 ms
	 * delayed runnable makes it visible and animates it vertically from minus its own measured
	 * height to 0 over 250 ms.
	 */
	private void showError(CharSequence text) {
		final ViewGroup parent = (ViewGroup) navigationView.getParent();

		if (this.errorMessageLayout == null) {
			this.errorMessageLayout = (ViewGroup) getLayoutInflater()
					.inflate(R.layout.error_message_layout, parent, false);
		}

		// A dismissed message is only hidden, and still attached.
		if (this.errorMessageLayout.getParent() == null) {
			parent.addView(this.errorMessageLayout, 1);
		}

		this.errorMessageShown = true;

		LayoutInflater inflater = getLayoutInflater();

		this.errorMessageLayout.removeAllViews();
		ViewGroup errorTextView = (ViewGroup) inflater.inflate(
				R.layout.error_message_text_view, this.errorMessageLayout,
				false);
		TextView titleView = (TextView) errorTextView
				.findViewById(R.id.error_message_title);
		titleView.setText(text);
		this.errorMessageLayout.addView(errorTextView);

		this.errorMessageLayout.setVisibility(View.INVISIBLE);

		Runnable slideInErrorMessage = new Runnable() {
			public void run() {
				PearlChainActivity.this.errorMessageLayout
						.setVisibility(View.VISIBLE);
				int height = PearlChainActivity.this.errorMessageLayout
						.getHeight();

				UiUtils.startTranslateAnimation(
						PearlChainActivity.this.errorMessageLayout, 0, 0,
						-height, 0, 250);
			}
		};

		new Handler().postDelayed(slideInErrorMessage, 200);
	}

	/**
	 * Animates the message up by its height plus 50 px over 250 ms and then sets it to GONE,
	 * leaving it attached; clearing errorMessageShown lets the next failure show it again.
	 */
	public void onErrorMessageClick(View view) {
		if (this.errorMessageLayout == null) {
			return;
		}

		this.errorMessageShown = false;
		int height = this.errorMessageLayout.getHeight() + 50;

		UiUtils.startTranslateAnimation(
				PearlChainActivity.this.errorMessageLayout, 0, 0, 0, -height,
				250).setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				PearlChainActivity.this.errorMessageLayout
						.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	/**
	 * Downloads the real-time trip on a background thread and applies the result on the UI thread.
	 */
	private class BackgroundLoadingTask extends
			AsyncTask<String, Void, BackgroundLoadingResult> {

		@Override
		protected BackgroundLoadingResult doInBackground(String... urls) {
			try {
				final String uri = urls[0];
				Log.i(LOG_TAG, uri);

				final String response = ConnectionUtils
						.getUrlContent(uri);

				if (response == null) {
					return new BackgroundLoadingResult(new Exception(
							"Error getting responce"));
				}

				return new BackgroundLoadingResult(response);
			} catch (RuntimeException e) {
				return new BackgroundLoadingResult(e);
			}
		}

		@Override
		protected void onPostExecute(BackgroundLoadingResult result) {
			final View progressBar = findViewById(R.id.progress_bar);
			if (progressBar != null && progressBar.getVisibility() != View.GONE) {
				progressBar.setVisibility(View.GONE);
			}

			// On success the response is stored, realTime is forced on and the list is rebuilt
			// from it; anything else shows the error message once.
			if (result != null && result.getException() == null
					&& result.getResponse() != null) {
				PearlChainActivity.this.lastRealtimeResponseJson = (String) result
						.getResponse();
				PearlChainActivity.this.realTime = true;
				updateNavigation();
			} else {
				Log.e(LOG_TAG, "Error getting realtime data from server");
				// show error message
				showErrorGettingRealtimeTripErrorMessage();
			}

		}
	}

}
