/*
 * Shows station rows with a name, an optional place and, for nearby stations, a distance in
 * metres. Its filter keeps a full copy of the items in mOriginalValues the first time it runs.
 * Each query then narrows that copy word by word, and publishResults swaps the shown list for the
 * result.
 */
package com.evvaria.android.ui.stations;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.evvaria.android.R;
import com.evvaria.android.model.NearbyStation;
import com.evvaria.android.model.StationListItem;
import com.evvaria.android.service.StationSearchService;
import com.evvaria.android.ui.base.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class StationsListAdapter extends ArrayAdapter<StationListItem> {

	public StationsListAdapter(Context context, List<StationListItem> items) {
		// A null list becomes an empty list, so the adapter always has a list to work on.
		super(context, 0, items != null ? items : new ArrayList<StationListItem>());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; a new row is inflated only when none is offered.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.list_item_station_with_distance, parent, false);
		}

		StationListItem station = getItem(position);

		TextView title = (TextView) convertView
				.findViewById(R.id.list_item_title);
		title.setText(station.getName());

		TextView subtitle = (TextView) convertView
				.findViewById(R.id.list_item_subtitle);
		String place = station.getPlace();
		if (!TextUtils.isEmpty(place)) {
			subtitle.setVisibility(View.VISIBLE);
			subtitle.setText(place);
		} else {
			// GONE also removes the subtitle's space when the place is null or empty.
			subtitle.setVisibility(View.GONE);
		}

		TextView distance = (TextView) convertView
				.findViewById(R.id.list_item_distance);
		// Hidden on every bind, because a recycled row may still show the distance of an earlier
		// nearby station.
		distance.setVisibility(View.GONE);

		if (station instanceof NearbyStation) {
			NearbyStation nearby = (NearbyStation) station;
			int dist = nearby.getDistance();
			// do not show some weird distances, like -2, and 2147483647
			if (dist >= 0 && dist < Integer.MAX_VALUE) {
				// For example, a distance of 350 is shown as "350m".
				distance.setText(String.valueOf(dist) + "m");
				distance.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Created lazily, so each adapter has only one filter.
		if (mFilter == null) {
			mFilter = new StationsFilter();
		}
		return mFilter;
	}

	/**
	 * <b>StationsFilter</b> - a standard ArrayAdapter Filter is great for
	 * matching the beginning of string. we need a little more though.
	 */
	private class StationsFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// The full list is copied on the first run, because publishResults later replaces
			// mObjects with filtered results and later queries must start from every station.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<StationListItem>(mObjects);
				}
			}

			// An empty or null query restores a copy of the full list.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<StationListItem> list;
				synchronized (mLock) {					
					list = new ArrayList<StationListItem>(mOriginalValues);
				}
				results.values = list;
				results.count = list.size();
			} else {
				String suffix = prefix.toString();
				suffix = StationSearchService.transformSearchText(suffix);
				// The query is normalised by the search service and then split on single spaces;
				// whether a station matches its words is left to stationMatchesSearchText.
				String[] searchWords = suffix.split(" ");

				ArrayList<StationListItem> values;
				synchronized (mLock) {
					// The lock is held only while copying, so the matching loop runs without it.
					values = new ArrayList<StationListItem>(mOriginalValues);
				}

				final int count = values.size();
				final ArrayList<StationListItem> newValues = new ArrayList<StationListItem>();

				for (int i = 0; i < count; i++) {
					StationListItem value = values.get(i);

					if (StationSearchService.stationMatchesSearchText(value, searchWords)) {
						newValues.add(value);
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// noinspection unchecked
			mObjects = (List<StationListItem>) results.values;
			// An empty result invalidates the data set instead of reporting a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

}
