/*
 * Base for activities that need a timetable. The schedule names arrive as a string list in the
 * intent extras and are wrapped once into Schedules. On create the first schedule is checked. If
 * no schedule exists, or the current time lies outside its range, a non-cancelable dialog sends
 * the user back to HomeActivity.
 */
package com.evvaria.android.ui.stations;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evvaria.android.R;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.network.model.Schedules;
import com.evvaria.android.ui.AbstractStandardActivity;
import com.evvaria.android.ui.home.HomeActivity;

import java.util.ArrayList;

public abstract class AbstractScheduleActivity extends AbstractStandardActivity {

	public static final String INTENT_EXTRAS_KEY_SCHEDULES = "evvaria.schedules";

	private static final String LOG_TAG = "AbstractScheduleAc";

	private Schedules schedules;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// valid schedule required
		getSchedules();
		checkScheduleValidity();
	}

	/**
	 * @return the schedules to use for this activity, never null
	 */
	public Schedules getSchedules() {
		// Built lazily and cached. With no extras, or no list under the key, Schedules receives
		// null.
		if (schedules == null) {
			Bundle bundle = getIntent().getExtras();
			ArrayList<String> scheduleUrls = bundle != null ? bundle.getStringArrayList(INTENT_EXTRAS_KEY_SCHEDULES) : null;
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

	protected void checkScheduleValidity() {
		Schedule schedule = getSchedule();
		if (schedule == null) {
			showScheduleOutdatedMessage();
		} else {
			long now = System.currentTimeMillis();

			// Compares epoch milliseconds against the schedule's from and to bounds. A time
			// exactly at either bound still counts as valid.
			if (now > schedule.getTo()  || now < schedule.getFrom()) { // schedule outdated or in future
				showMessageDialog(getText(R.string.please_update_your_timetables), getHomeActivityIntent());
			}
		}
	}

	private void showMessageDialog(CharSequence msg, final Intent intent) {
		try {
			// The only button opens the given intent, and setCancelable(false) keeps back from
			// dismissing the dialog.
			new AlertDialog.Builder(this).setMessage(msg).setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startActivity(intent);
				}
			}).setCancelable(false).show();
		} catch (RuntimeException e) { // can not show if screen goes off
			Log.e(LOG_TAG, "Can not show error message, screen already gone.", e);
		}
	}

	private Intent getHomeActivityIntent() {
		Intent navigationActivityIntent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP finishes any activities above an existing HomeActivity in the task instead of
		// stacking another copy on top.
		navigationActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return navigationActivityIntent;
	}

	/**
	 * shows a popup which informs the user that the timetable is outdated and that he should update his
	 * timetables. Called on activity create
	 */
	private void showScheduleOutdatedMessage() {
		showMessageDialog(getText(R.string.timetable_outdated), getHomeActivityIntent());
	}
}
