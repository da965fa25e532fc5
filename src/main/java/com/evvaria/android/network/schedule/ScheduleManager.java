/*
 * Chooses schedules from the installed networks manifest. It can find the schedules active at a
 * time, keep the highest version for each schedule id, find one network's active schedule, look up
 * a schedule by URL, and list schedule URLs, which serve as database names.
 */
package com.evvaria.android.network.schedule;

import android.util.Log;

import com.evvaria.android.App;
import com.evvaria.android.network.model.Network;
import com.evvaria.android.network.model.NetworksManifest;
import com.evvaria.android.network.model.Schedule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleManager {

	private static final String LOG_TAG = "ScheduleManager";

	/**
	 * Returns null when there is no manifest or network list. Each network's active schedules are
	 * added in manifest order. Duplicate ids are only merged within a network, not across
	 * networks.
	 */
	public List<Schedule> getActiveSchedules(long timePoint) {
		NetworksManifest networksManifest = App.getInstance()
				.getNetworksManager().getInstalledNetworksManifest();

		if (networksManifest == null) {
			return null;
		}

		List<Network> networks = networksManifest.getNetworks();

		if (networks == null) {
			return null;
		}

		List<Schedule> aggregatedSchedules = new ArrayList<Schedule>(2);

		for (Network network : networks) {
			List<Schedule> schedules = network.getSchedules();
			List<Schedule> networkActiveSchedule = getActiveSchedules(
					schedules, timePoint, false);
			aggregatedSchedules.addAll(networkActiveSchedule);
		}

		return aggregatedSchedules;
	}

	public List<Schedule> getActiveSchedules(List<Schedule> schedules,
			long referenceTimestamp, boolean checkFutureLimit) {
		List<Schedule> activeSchedules = new ArrayList<Schedule>();

		if (schedules != null) {
			for (Schedule schedule : schedules) {
				try {
					String id = schedule.getId();
					if (id == null) {
						continue;
					}

					long from = schedule.getFrom();
					long to = schedule.getTo();

					// A schedule is active when both bounds are nonzero and from <= reference <=
					// to. With checkFutureLimit, schedules that have not started yet also count.
					// For example, with from 100 and to 200, a reference of 150 is active, and a
					// reference of 50 is active only with the flag.
					boolean isActive = from != 0 && to != 0
							&& ((from <= referenceTimestamp && to >= referenceTimestamp)
							|| (checkFutureLimit && from >= referenceTimestamp));

					if (isActive) {
						int version = schedule.getVersion();

						boolean exists = false;

						int activeSchedulesSize = activeSchedules.size();
						for (int i = 0; i < activeSchedulesSize; i++) {
							Schedule storedSchedule = activeSchedules.get(i);

							// replace a stored schedule with the same id unless
							// its version is higher
							if (id.equals(storedSchedule.getId())) {
								// When versions are equal, the schedule listed later wins, because
								// <= replaces the stored one.
								if (storedSchedule.getVersion() <= version) {
									activeSchedules.set(i, schedule);
								}
								exists = true;
								break;
							}
						}

						if (!exists) {
							activeSchedules.add(schedule);
						}
					}
				} catch (RuntimeException e) {
					Log.e(LOG_TAG, "Error getting active schedule", e);
				}
			}
		}

		return activeSchedules;
	}

	/**
	 * Returns the first active schedule whose network id matches, in manifest order, or null.
	 */
	public Schedule getActiveSchedule(String networkId, long referenceTimestamp) {
		if (networkId == null) {
			return null;
		}

		List<Schedule> activeSchedules = getActiveSchedules(referenceTimestamp);
		if (activeSchedules == null) {
			return null;
		}

		for (Schedule schedule : activeSchedules) {
			Network network = schedule.getNetwork();
			if (network != null && networkId.equals(network.getId())) {
				return schedule;
			}
		}

		return null;
	}

	/**
	 * Matches on the schedule URL across every installed network, whether or not the schedule is
	 * active.
	 */
	public Schedule getSchedule(String baseUrl) {
		if (baseUrl == null) {
			return null;
		}

		NetworksManifest networksManifest = App.getInstance()
				.getNetworksManager().getInstalledNetworksManifest();
		if (networksManifest == null) {
			return null;
		}

		List<Network> networks = networksManifest.getNetworks();
		if (networks == null) {
			return null;
		}

		for (Network network : networks) {
			List<Schedule> schedules = network.getSchedules();
			for (Schedule schedule : schedules) {
				String scheduleUrl = schedule.getUrl();
				if (baseUrl.equals(scheduleUrl)) {
					return schedule;
				}
			}
		}

		return null;
	}

	/**
	 * Uses the app's ScheduleManager and the current time to collect the active schedules.
	 */
	public ArrayList<String> getAllSchedulesDbNames() {
		ScheduleManager scheduleManager = App.getInstance()
				.getScheduleManager();
		Date date = new Date();
		List<Schedule> schedules = scheduleManager.getActiveSchedules(date
				.getTime());
		return getScheduleDbNames(schedules);
	}

	/**
	 * A schedule's URL serves as its database name. A null list gives an empty result.
	 */
	public ArrayList<String> getScheduleDbNames(List<Schedule> schedules) {
		ArrayList<String> dbnames = new ArrayList<String>();
		if (schedules != null) {
			for (Schedule schedule : schedules) {
				dbnames.add(schedule.getUrl());
			}
		}
		return dbnames;
	}

}
