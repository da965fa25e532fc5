/*
 * Finds stations whose title or subtitle matches every word of a search term, comparing romanized,
 * lower-cased text, and returns the matches sorted by title and subtitle.
 */
package com.evvaria.android.ui.stations;

import com.evvaria.android.core.TextUtils;
import com.evvaria.android.model.StationListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StationsSearch {

	public List<StationListItem> searchStations(StationListItem[] stations, String searchTerm) {

		List<StationListItem> results = new ArrayList<StationListItem>();
		// A null array gives an empty list; a null search term with stations present is passed
		// straight to romanize.
		if (stations != null) {
            String searchText = TextUtils.romanize(searchTerm);
            searchText = searchText.toLowerCase();
			
			// For example, "main st" becomes ["main", "st"], and a station must match both words.
			String[] searchWords = searchText.split(" ");
			
			for (StationListItem station : stations) {
				boolean allWordsMatch = true;
				for (String searchWord : searchWords) {					
					if (!isMatch(station, searchWord)) {
						allWordsMatch = false;
						break;
					}
				}

				if (allWordsMatch) {
					results.add(station);
				}
			}
		}

		// The sort uses String.compareTo on the raw title and subtitle, so it is case-sensitive
		// and not romanized.
		Collections.sort(results, new Comparator<StationListItem>() {
			public int compare(StationListItem lhs, StationListItem rhs) {
				final String leftText = lhs.getTitle() + " " + lhs.getSubtitle();
				final String rightText = rhs.getTitle() + " " + rhs.getSubtitle();
				return leftText.compareTo(rightText);
			}
		});

		return results;
	}

	/**
	 * A word matches when the title or subtitle starts with it or contains it right after a space,
	 * so it must be the start of some word; for example "st" matches "Main Street" but not
	 * "Forest".
	 */
	private boolean isMatch(StationListItem stationListItem, String searchWord) {
        String title = TextUtils.romanize(stationListItem.getTitle());
        title = title.toLowerCase();
        if (title.startsWith(searchWord)) {
            return true;
        }
        
        String subtitle = TextUtils.romanize(stationListItem.getSubtitle());
        subtitle = subtitle.toLowerCase();
        if (subtitle.startsWith(searchWord)) {
            return true;
        }
        
        if (title.contains(" " + searchWord)) {
            return true;
        }
        
        if (subtitle.contains(" " + searchWord)) {
            return true;
        }
        
        return false;
	}
	
}
