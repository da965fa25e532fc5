package com.evvaria.android.service;

import com.evvaria.android.core.TextUtils;
import com.evvaria.android.model.StationListItem;
import com.evvaria.android.ui.stations.StationsSearch;

import java.util.List;

/**
 * Finds stations whose name or place has a word starting with each word of the search text.
 */
public class StationSearchService extends StationsSearch {

	public List<? extends StationListItem> searchStations(List<? extends StationListItem> stations, String searchText) {
		return searchStations(stations.toArray(new StationListItem[stations.size()]), searchText);
	}

	public static String transformSearchText(String searchText) {
		return TextUtils.romanize(searchText).toLowerCase();
	}

	public static boolean stationMatchesSearchText(StationListItem station, String[] searchWords) {
		for (String searchWord : searchWords) {
			if (!isMatch(station, searchWord)) {
				return false;
			}
		}
		return true;
	}
}
