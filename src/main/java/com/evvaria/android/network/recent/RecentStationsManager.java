package com.evvaria.android.network.recent;

public class RecentStationsManager extends AbstractRecentManager {

	private static RecentStationsManager instance = null;

	public static RecentStationsManager getInstance() {
		if (instance == null) {
			instance = new RecentStationsManager();
		}

		return instance;
	}

	@Override
	public boolean isLimitSuported() {
		return true;
	}

	@Override
	public int getMaximumNumberOfStations() {
		return 15;
	}

	@Override
	public String getListStoreFilename() {
		return "recent.csv";
	}
}
