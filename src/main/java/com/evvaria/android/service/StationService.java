/*
 * Gathers into one list the stations of every schedule active at the moment of the call.
 */
package com.evvaria.android.service;

import com.evvaria.android.App;
import com.evvaria.android.model.StationListItem;
import com.evvaria.android.network.model.Schedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StationService {

	/**
	 * @return the stations of all schedules active now, each with its schedule and coordinates
	 */
	public List<StationListItem> getAllStations() {
		List<StationListItem> stations = new ArrayList<StationListItem>();
		// Active schedules depend on the current time, so results change as schedules start and
		// end, and a null result gives an empty list.
		List<Schedule> schedules = App.getInstance().getScheduleManager().getActiveSchedules(System.currentTimeMillis());
		if (schedules != null) {
			for (Schedule schedule : schedules) {
				// Stations are appended schedule by schedule, with no check for duplicates.
				stations.addAll(Arrays.asList(App.getInstance().getScheduleDatabaseService().getStations(schedule, true)));
			}
		}
		return stations;
	}
}
