package com.evvaria.android.ui.stations;

import android.os.Bundle;

import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.network.model.Schedules;
import com.evvaria.android.ui.base.LoggingListFragment;

import java.util.ArrayList;

/**
 * Base for list fragments that need a timetable. The schedule names arrive as a string list in the
 * fragment's arguments, as AbstractScheduleActivity takes them from the intent extras.
 */
public abstract class AbstractScheduleFragment extends LoggingListFragment {

	private Schedules schedules;

	/**
	 * @return the schedules to use for this fragment, never null
	 */
	public Schedules getSchedules() {
		if (schedules == null) {
			Bundle bundle = getArguments();
			ArrayList<String> scheduleUrls = bundle != null ? bundle.getStringArrayList(AbstractScheduleActivity.INTENT_EXTRAS_KEY_SCHEDULES) : null;
			schedules = new Schedules(scheduleUrls);
		}
		return schedules;
	}

	/**
	 * @return the first schedule
	 */
	protected Schedule getSchedule() {
		return getSchedules().getFirstSchedule();
	}
}
