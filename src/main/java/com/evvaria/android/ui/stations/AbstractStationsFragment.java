/*
 * Base list fragment for stations. Subclasses supply the stations through loadItems, and onStart
 * puts them into the list each time the fragment starts. Lists above a threshold are split into
 * letter sections by a separated adapter, and get fast scroll plus a footer counting the stations.
 * Tapping a station opens DeparturesActivity with that station's data and its schedule. The static
 * letter-section builder is also used by StationGroupsFragment.
 */
package com.evvaria.android.ui.stations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.evvaria.android.R;
import com.evvaria.android.model.ListItem;
import com.evvaria.android.model.StationListItem;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.ui.list.IListAdapter;
import com.evvaria.android.ui.list.SeparatedListAdapter;
import com.evvaria.android.ui.stations.departure.DeparturesActivity;
import com.evvaria.android.ui.stations.search.StationsSearchFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment that shows stations.
 */
public abstract class AbstractStationsFragment extends AbstractScheduleFragment {
	private static final String LOG_TAG = "AbstractStationsF";
	/**
	 * The cap is applied only when this is a StationsSearchFragment, and the footer still reports
	 * the full count.
	 */
	private static final int MAX_ITEMS_TO_SHOW = 300;

	private TextView counterTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment instance and reused as the footer across every showItems call.
		counterTextView = createCounterView();
	}

	@Override
	public void onStart() {
		super.onStart();
		loadAndShowItems();
	}

	private void loadAndShowItems() {
		StationListItem[] listItems = loadItems();
		// A null result leaves whatever the list currently shows.
		if (listItems != null) {
			showItems(listItems);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setEmptyText(getString(R.string.empty));
	}

	@Override
	public void onListItemClick(android.widget.ListView l, View v, int position, long id) {
		// Every row must be a StationListItem here; the String letter separators are not
		// selectable.
		StationListItem stationListItem = (StationListItem) l.getAdapter().getItem(position);
		Schedule schedule = (Schedule) stationListItem.getSchedule();
		int stationId = stationListItem.getId();
		String referenceId = stationListItem.getReferenceId();
		String stationName = stationListItem.getTitle();
		String stationCity = stationListItem.getSubtitle();
		int nearbyStationRadius = stationListItem.getNearbyStationRadius();
		boolean stationHasCompleteSchedule = stationListItem.hasCompleteSchedule();

		Intent departureActivity = new Intent(getActivity(), DeparturesActivity.class);
		// Only this station's own schedule URL is passed on, as a one-element list under the key
		// AbstractScheduleActivity reads.
		departureActivity.putExtra(AbstractScheduleActivity.INTENT_EXTRAS_KEY_SCHEDULES, Lists.newArrayList(schedule.getUrl()));
		departureActivity.putExtra("evvaria.stationId", stationId);
		departureActivity.putExtra("evvaria.stationReferenceId", referenceId);
		departureActivity.putExtra("evvaria.stationName", stationName);
		departureActivity.putExtra("evvaria.stationCity", stationCity);
		departureActivity.putExtra("evvaria.nearbyStationRadius", nearbyStationRadius);
		departureActivity.putExtra("evvaria.stationHasCompleteSchedule",
				stationHasCompleteSchedule);
		startActivity(departureActivity);
	}

	/** @return the stations to show, or null to show nothing */
	public abstract StationListItem[] loadItems();

	public void showItems(StationListItem[] listItems) {
		// Public, so it can be called after the view is gone; in that case nothing is shown.
		if (isViewDestroyed()) {
			return; // no screen anymore
		}
		FragmentActivity activity = getActivity();
		int numOfStations = listItems.length;
		StationListItem[] items = listItems;
		// Example: a search returning 450 stations shows the first 300. Sections are still decided
		// on all 450, and the counter reads 450.
		if (this instanceof StationsSearchFragment && numOfStations > MAX_ITEMS_TO_SHOW) {
			items = Arrays.copyOf(listItems, MAX_ITEMS_TO_SHOW);
		}
		ListAdapter listAdapter = getListAdapter(activity, items, getShouldAddLetterSections(listItems));
		boolean enableFastScroll = getShouldEnableFastScroll(items);
		ListView listView = getListView();
		setCounterViewText(numOfStations);
		if (enableFastScroll) {
			listView.setFastScrollEnabled(true);
			// Non-selectable footer holding the station count, removed first: a list shown again
			// already has it.
			listView.removeFooterView(counterTextView);
			listView.addFooterView(counterTextView, null, false);
		} else {
			listView.removeFooterView(counterTextView);
		}

		setListAdapter(listAdapter);
	}

	/**
	 * Without sections, a plain StationListItemAdapter gets the array. With sections, the items
	 * are interleaved with letter headers and handed to SeparatedListAdapter, which delegates
	 * station rows to a StationListItemAdapter built without items.
	 */
	public static ListAdapter getListAdapter(Activity activity, StationListItem[] listItems, boolean addLetterSections) {
		ArrayAdapter<?> stationListAdapter;
		if (!addLetterSections) {
			stationListAdapter = new StationListItemAdapter(activity, listItems,
					R.layout.list_item_with_image_right_and_subtitle);
		} else {
			Object[] listItemsWithLetterSection = addLetterSections(listItems);
			// Create an ArrayAdapter, that will actually be used for the ListView. This adapter does not know, about the
			// separators.
			StationListItemAdapter stationListItemAdapter;
			stationListItemAdapter = new StationListItemAdapter(activity, R.layout.list_item_with_image_right_and_subtitle);
			stationListAdapter = new SeparatedListAdapter(activity, R.layout.list_item, listItemsWithLetterSection,
					(IListAdapter) stationListItemAdapter);
		}
		return stationListAdapter;
	}

	/**
	 * Forwards to the current list adapter, if one is set, so rows redraw after item data changed
	 * in place.
	 */
	public void notifyDataSetChanged() {
		ArrayAdapter adapter = (ArrayAdapter) this.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Expects items sorted by title so each letter gets one header; unsorted input gets a new
	 * header every time the letter changes. Every title must be non-empty, since charAt(0) is
	 * read. Example: Aarau, Basel, bern yields A, Aarau, B, Basel, bern.
	 */
	public static Object[] addLetterSections(ListItem[] listItems) {
		// Insert dummy entries for section separators between the station items if the character changes.
		List<Object> listItemsWithLetterSection = new ArrayList<Object>();
		// Starting at '\0' makes the first item open a section, unless its title itself begins
		// with that character.
		char previousLetter = '\0';
		for (ListItem stationListItem : listItems) {
			char firstLetter = Character.toUpperCase(stationListItem.getTitle().charAt(0));
			if (firstLetter != previousLetter) {
				// We need to use a different object as a separator, that is not of
				// type StationListItem.
				// Otherwise the list separator will be selectable.
				// For example a string will do...
				listItemsWithLetterSection.add(String.valueOf(firstLetter));
				previousLetter = firstLetter;
			}
			listItemsWithLetterSection.add(stationListItem);
		}
		return listItemsWithLetterSection.toArray();
	}

	private TextView createCounterView() {
		TextView counterView = new TextView(getActivity());
		counterView.setTextAppearance(getActivity(), R.style.list_item_footer_title);
		counterView.setGravity(Gravity.CENTER);
		counterView.setPadding(4, 15, 4, 20);
		return counterView;
	}

	private void setCounterViewText(int total) {
		counterTextView.setText(total + " " + getString(R.string.stations));
	}

	public boolean getShouldAddLetterSections(StationListItem[] listItems) {
		// Sections start above 30 items, so exactly 30 stays a plain list.
		return listItems.length > 30;
	}

	public boolean getShouldEnableFastScroll(StationListItem[] listItems) {
		// Same threshold, but showItems passes the possibly truncated array here.
		return listItems.length > 30;
	}

	@Override
	public String getLogTag() {
		return LOG_TAG;
	}
}
