package com.evvaria.android.service;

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
}
