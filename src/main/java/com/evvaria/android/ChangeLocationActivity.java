/*
 * Lists every station from the "stations" intent extra as a tappable row and marks the active one
 * with its own icon. Tapping a row for another station makes it active, reposts the wearable
 * notification through NotificationUpdateService with the changed Stations, and closes the screen.
 */
package com.evvaria.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChangeLocationActivity extends Activity {
	private Stations stations;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_location);
		stations = (Stations)this.getIntent().getSerializableExtra("stations");
		// Without the extra, the inflated layout stays empty.
		if (null == stations)
			return;
		
		LinearLayout stationsLayout = (LinearLayout)findViewById(R.id.stations_container);
		
		for (final Departures departures : stations.getStationDepartures() ) {
			View station = getLayoutInflater().inflate(R.layout.station_item, null);
			ImageView stationIcon = (ImageView)station.findViewById(R.id.station_icon);
			TextView stationName = (TextView)station.findViewById(R.id.station_name);
			
			// This is computed once per row when the row is built, so a row's active state stays
			// fixed while this screen is open.
			final boolean isCurrent = stations.getActiveStation().equals(departures.getCurrentStation());
			stationName.setText(departures.getCurrentStation());
			stationIcon.setImageResource(isCurrent ? R.drawable.active_station : R.drawable.inactive_station);
			
			station.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Tapping the station that is already active does nothing and leaves the
					// screen open.
					if(!isCurrent) {
						stations.setActiveStation(departures.getCurrentStation());
						NotificationUpdateService.buildWearableOnlyNotification(ChangeLocationActivity.this, stations);
						ChangeLocationActivity.this.finish();
					}
				}
			});
			stationsLayout.addView(station);
		}
	}
}
