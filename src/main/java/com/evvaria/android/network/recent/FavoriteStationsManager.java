/*
 * Stores the user's favorite stations in the FAVORITE_STATIONS file with no size limit. One
 * instance is created lazily on the first getInstance call and then reused.
 */
package com.evvaria.android.network.recent;

import com.evvaria.android.model.RecentStation;
import com.evvaria.android.storage.InternalStorage;

import java.util.List;

public class FavoriteStationsManager extends AbstractRecentManager {

	private static FavoriteStationsManager instance = null;

	public static FavoriteStationsManager getInstance() {
		if (instance == null) {
			instance = new FavoriteStationsManager();
		}

		return instance;
	}

	@Override
	public boolean isLimitSupported() {
		return false;
	}

	@Override
	public int getMaximumNumberOfStations() {
		// This value is not used, since isLimitSupported returns false and add skips trimming.
		return Integer.MAX_VALUE;
	}

	@Override
	public String getListStoreFilename() {
		return InternalStorage.FAVORITE_STATIONS;
	}

	/**
	 * The caller's list itself becomes the shared list and is written out at once, so later
	 * changes to it affect this manager.
	 */
	public void replaceAllFavoriteStations(List<RecentStation> newStations) {
		stations = newStations;
		store();
	}

}
