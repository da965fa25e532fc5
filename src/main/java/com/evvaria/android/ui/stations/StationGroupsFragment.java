/*
 * Lists the station groups of one schedule and lets the user pick one. onStart loads them from the
 * schedule database service and shows them; from 30 entries on, they get letter sections, fast
 * scroll and a counter footer. Picking a group is handed to the host activity through
 * StationGroupsFragmentItemClickedListener, while a StationListItem row opens DeparturesActivity
 * directly. When the schedule has no groups, a single all-stations entry with id -1 stands in.
 */
package com.evvaria.android.ui.stations;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.evvaria.android.App;
import com.evvaria.android.R;
import com.evvaria.android.model.ListItem;
import com.evvaria.android.model.StationListItem;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.ui.list.ListItemAdapter;
import com.evvaria.android.ui.list.SeparatedListAdapter;
import com.evvaria.android.ui.stations.departure.DeparturesActivity;

/**
 * Fragment that shows station groups.
 */
public class StationGroupsFragment extends AbstractScheduleFragment {
	private static final String LOG_TAG = "StationGroupsF";
	private TextView counterTextView;

	/**
	 * Implemented by the host activity; if the host does not implement it, tapping a group does
	 * nothing.
	 */
	public interface StationGroupsFragmentItemClickedListener {
		void showStations(Schedule schedule, int itemId, String itemTitle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		counterTextView = createCounterView();
	}

	@Override
	public void onStart() {
		super.onStart();
		loadAndShowItems();
	}

	private void loadAndShowItems() {
		showItems(loadItems());
	}

	private void showItems(ListItem[] listItems) {
		ArrayAdapter<?> stationGroupListAdapter;
		// The threshold here is 30 or more, one lower than the station fragment's more-than-30
		// rule. Example: exactly 30 groups get sections, while 30 stations would not.
		boolean addLetterSections = listItems.length >= 30;
		if (!addLetterSections) {
			stationGroupListAdapter = new ListItemAdapter(getActivity(), listItems, R.layout.list_item);
			// Removed explicitly, because onStart can run again on the same view after an earlier
			// call added them.
			getListView().removeFooterView(counterTextView);
			getListView().setFastScrollEnabled(false);
		} else {
			Object[] listItemsWithLetterSection = AbstractStationsFragment.addLetterSections(listItems);
			// Create an ArrayAdapter, that will actually be used for the ListView. This adapter does not know, about the
			// separators.
			ListItemAdapter listItemAdapter;
			listItemAdapter = new ListItemAdapter(getActivity(), R.layout.list_item);
			stationGroupListAdapter = new SeparatedListAdapter(getActivity(), R.layout.list_item,
					listItemsWithLetterSection, listItemAdapter);
			// The counter shows the group count, not counting the separators. Removed first, as in the
			// branch above.
			getListView().removeFooterView(counterTextView);
			getListView().addFooterView(counterTextView, null, false);
			setCounterViewText(listItems.length);
			getListView().setFastScrollEnabled(true);

		}

		setListAdapter(stationGroupListAdapter);
	}

	private ListItem[] loadItems() {
		Schedule schedule = getSchedule();
		// getStationGroups is only queried when the schedule reports that it has groups.
		boolean hasGroups = schedule.hasGroups();
		ListItem[] listItems = hasGroups ? App.getInstance().getScheduleDatabaseService().getStationGroups(schedule) : null;

		// --- Handle the case that there is no group ---
		// Show all stations and pass -1 to indicate not to filter by a group.
		if (!hasGroups || listItems.length == 0) {
			// This single row is below the section threshold, so it always gets the plain adapter.
			listItems = new ListItem[] { new ListItem(-1, getString(R.string.all_stations)) };
		}

		return listItems;
	}

	@Override
	public void onListItemClick(android.widget.ListView l, View v, int position, long id) {
		ListItem listItem = (ListItem) l.getAdapter().getItem(position);

		// Station rows go straight to departures with all schedule names, unlike
		// AbstractStationsFragment, which passes only the station's own schedule URL.
		if (listItem instanceof StationListItem) {
			StationListItem stationListItem = (StationListItem) listItem;

			int stationId = stationListItem.getId();
			String referenceId = stationListItem.getReferenceId();
			String stationName = stationListItem.getTitle();
			String stationCity = stationListItem.getSubtitle();
			int nearbyStationRadius = stationListItem.getNearbyStationRadius();
			boolean stationHasCompleteSchedule = stationListItem.hasCompleteSchedule();

			Intent departureActivity = new Intent(getActivity(), DeparturesActivity.class);
			departureActivity.putExtra(AbstractScheduleActivity.INTENT_EXTRAS_KEY_SCHEDULES, getSchedules().toScheduleDbNames());
			departureActivity.putExtra("evvaria.stationId", stationId);
			departureActivity.putExtra("evvaria.stationReferenceId", referenceId);
			departureActivity.putExtra("evvaria.stationName", stationName);
			departureActivity.putExtra("evvaria.stationCity", stationCity);
			departureActivity.putExtra("evvaria.nearbyStationRadius", nearbyStationRadius);
			departureActivity.putExtra("evvaria.stationHasCompleteSchedule",
					stationHasCompleteSchedule);
			startActivity(departureActivity);
		} else {
			// For the all-stations entry this id is -1.
			int itemId = listItem.getId();
			String itemTitle = listItem.getTitle();

			// Show a list of stations for this group
			if (getActivity() instanceof StationGroupsFragmentItemClickedListener) {
				((StationGroupsFragmentItemClickedListener) getActivity()).showStations(getSchedule(), itemId, itemTitle);
			}
		}
	}

	private TextView createCounterView() {
		TextView counterView = new TextView(getActivity());
		counterView.setTextAppearance(getActivity(), R.style.list_item_footer_title);
		counterView.setGravity(Gravity.CENTER);
		counterView.setPadding(4, 15, 4, 20);
		return counterView;
	}

	private void setCounterViewText(int total) {
		counterTextView.setText(total + " " + getString(R.string.locations));
	}

	/**
	 * @param schedule the schedule to use
	 * @return a new instance of StationGroupsFragment, configured with a schedule.
	 */
	public static StationGroupsFragment newInstance(Schedule schedule) {
		// The arguments carry a one-element list holding the schedule URL, under the same key
		// AbstractScheduleActivity reads from intent extras.
		Bundle args = new Bundle();
		args.putStringArrayList(AbstractScheduleActivity.INTENT_EXTRAS_KEY_SCHEDULES, Lists.newArrayList(schedule.getUrl()));
		StationGroupsFragment fragment = new StationGroupsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public String getLogTag() {
		return LOG_TAG;
	}
}
