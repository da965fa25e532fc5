/*
 * Keeps recently used stations in the RECENT_STATIONS file. add caps the list at 15 entries by
 * dropping the oldest one. One instance is created lazily on the first getInstance call and then
 * reused.
 */
package com.evvaria.android.network.recent;

import com.evvaria.android.storage.InternalStorage;

public class RecentStationsManager extends AbstractRecentManager {

	private static RecentStationsManager instance = null;

	public static RecentStationsManager getInstance() {
		if (instance == null) {
			instance = new RecentStationsManager();
		}

		return instance;
	}

	@Override
	public boolean isLimitSupported() {
		return true;
	}

	@Override
	public int getMaximumNumberOfStations() {
		return 15;
	}

	@Override
	public String getListStoreFilename() {
		return InternalStorage.RECENT_STATIONS;
	}
}
