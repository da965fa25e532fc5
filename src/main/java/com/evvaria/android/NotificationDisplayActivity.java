/*
 * Shows the departures of the active station, taken from the "stations" extra, as one row per
 * departure with a countdown in minutes. onCreate builds the rows and keeps them in views, keyed
 * by their position in the departure list. The handler later walks the same list in the same order
 * to find each row again. While the screen is resumed, a check every 30 seconds refreshes the
 * countdowns; while it is paused, a check every 30 seconds only watches whether any departure is
 * still ahead. Once none is, the notification with Constants.NOTIFICATION_ID is cancelled.
 */
package com.evvaria.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class NotificationDisplayActivity extends Activity {
	private static final String LOG_TAG = "NotifDisplayActivity";
	private NotificationManager notificationManager; 
	/**
	 * Keys are "0", "1", ... in departure order, matching the counter the handler uses to look
	 * each row up.
	 */
	private HashMap<String, View> views = new HashMap<String, View>();
	private Departures departures;
    private static final int MSG_TYPE_CHECK_UI = 200;	
    private static final int MSG_TYPE_CHECK_DISMISS = 201;
    
    private static Handler handler;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_display);
		
		// Handler used to update the ui every 30 seconds. Update occurs only if onResume was called before onPause 
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {		
				if (departures == null)
					return;
				
				int updatedViews = 0;
				int shownViews = 0;
				boolean hasActiveDeps = false;			
				List<DepartureItem> depItems = departures.getDepartureItems();
				for (DepartureItem item : depItems) {
					String departureTime = calcTimeInMinutes(item.getDepartureTime());
					if (departureTime != null)
						hasActiveDeps = true;
					// Only UI checks touch rows; dismiss checks just compute hasActiveDeps.
					if (msg.what == MSG_TYPE_CHECK_UI) {
						View depItem = views.get(String.valueOf(updatedViews++));
						TextView depTime = (TextView)depItem.findViewById(R.id.departure_time);
						// show at most 7 upcoming departures
						if (departureTime != null && shownViews <= 6) {
							shownViews++;
							depItem.setVisibility(View.VISIBLE);
							depTime.setText(departureTime);
						} else {
							depItem.setVisibility(View.GONE);
						}
					}
				}
				
				// Each message reschedules only its own type, so a false hasActiveDeps ends the
				// loop that found it.
				if (!hasActiveDeps) {
					// no active deps -> cancel the notification
					notificationManager.cancel(Constants.NOTIFICATION_ID);
				} else if (msg.what == MSG_TYPE_CHECK_UI) {					
					sendEmptyMessageDelayed(MSG_TYPE_CHECK_UI, 30000);
				} else if (msg.what == MSG_TYPE_CHECK_DISMISS) {					
					sendEmptyMessageDelayed(MSG_TYPE_CHECK_DISMISS, 30000);
				}
			}

		};		
		
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		// load data
		Stations stations = (Stations)this.getIntent().getSerializableExtra("stations");
		if (null == stations) {
			Log.e(LOG_TAG, "Stations are null");
			return;
		}
		
		this.departures = findDepartures(stations);
		if (null == departures) {
			Log.e(LOG_TAG, "Departures are null");
			return;
		}
		
		// populate UI
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(departures.getCurrentStation());
		
		LinearLayout depsContainer = (LinearLayout)findViewById(R.id.departures_container);
		int depIndex = 0;

		List<DepartureItem> deps = departures.getDepartureItems();
		for (DepartureItem departure : deps) {
			View depItem = getLayoutInflater().inflate(R.layout.departure_item, null);
			TextView departureLine = (TextView)depItem.findViewById(R.id.departure_line);
			TextView departureStation = (TextView)depItem.findViewById(R.id.departure_station);

			departureLine.setText(departure.getLine());
			// Color.parseColor takes strings such as "#RRGGBB" and throws IllegalArgumentException
			// for anything it cannot parse.
			departureLine.setBackgroundColor(Color.parseColor(departure.getLineBgColor()));
			departureLine.setTextColor(Color.parseColor(departure.getLineFgColor()));
			departureStation.setText(departure.getStationName());
			
			depsContainer.addView(depItem);
			views.put(String.valueOf(depIndex++), depItem);
		}	
	}
	
	/**
	 * departureTime is treated as seconds since local midnight. For example, 36000 with now at
	 * 35000 gives 1000 / 60 = 16, shown as "16'". Integer division truncates toward zero, so a
	 * departure up to 59 seconds past still shows "0'".
	 */
	private String calcTimeInMinutes(long departureTime) {
		long now = getSecondsSinceMidnight();
		long minutes = (departureTime - now) / 60;
		if (minutes < 0)
			return null;
		return minutes + "'";
	}
	
	/**
	 * currentTime % one day is the UTC time of day. Adding the zone offset and wrapping into one
	 * day gives the local time of day. For example, 23:00 UTC at offset +2 h gives 25 h, which
	 * wraps to 1 h and returns 3600; 02:00 UTC at -5 h gives -3 h, which becomes 21 h.
	 */
	private int getSecondsSinceMidnight() {
		long currentTime = System.currentTimeMillis();
		TimeZone timeZone = TimeZone.getDefault();
		int offset = timeZone.getOffset(currentTime);
		long midnight = currentTime - currentTime % (24 * 60 * 60 * 1000);
		// local time since midnight, wrapped into a single day
		long millisSinceMidnight = currentTime - midnight + offset;
		if (millisSinceMidnight >= 24 * 60 * 60 * 1000) {
			millisSinceMidnight = millisSinceMidnight % (24 * 60 * 60 * 1000);
		} else if (millisSinceMidnight < 0) {
			millisSinceMidnight += 24 * 60 * 60 * 1000;
		}
		long secondsSinceMidnight = millisSinceMidnight / 1000;
		
		return (int) secondsSinceMidnight;
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // The UI refresh starts at once and the paused-state check stops. onPause does the
	    // reverse, so only one loop runs at a time.
	    handler.sendEmptyMessage(MSG_TYPE_CHECK_UI);
	    handler.removeMessages(MSG_TYPE_CHECK_DISMISS);
	}
	 
	
	@Override
	protected void onPause() {
		handler.sendEmptyMessage(MSG_TYPE_CHECK_DISMISS);
		handler.removeMessages(MSG_TYPE_CHECK_UI);
		
		super.onPause();
	}
	
	/**
	 * Returns the first entry whose station name equals the active station, or null when none
	 * matches.
	 */
	private Departures findDepartures(Stations stations) {
		for( Departures dep : stations.getStationDepartures()) {
			if (stations.getActiveStation().equals(dep.getCurrentStation())) {
				return dep;
			}
		}
		return null;
	}
}
