/*
 * Lists the installed networks and opens the schedule that is active now for the network the user
 * taps. Each onStart rebuilds the items: every installed network becomes an item marked as
 * installed. It counts as expired unless a schedule active at that moment belongs to a network
 * with the same id. A tap on an expired row only shows a toast. Otherwise the active schedule is
 * looked up again and passed to the host activity if that activity implements the listener. When
 * no active schedule is found, the list is rebuilt.
 */
package com.evvaria.android.ui.timetables;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.evvaria.android.App;
import com.evvaria.android.R;
import com.evvaria.android.network.model.Network;
import com.evvaria.android.network.model.NetworksManifest;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.ui.base.LoggingListFragment;

import java.util.List;

public class TimetablesFragment extends LoggingListFragment {

	private static final String LOG_TAG = "TimetablesF";

	/**
	 * The host activity implements this to receive the schedule the user picked.
	 */
	public interface TimetablesFragmentItemClickedListener {
		void showStationGroups(Schedule schedule);
	}

	/**
	 * Set by loadItems from the manifest and used as the item array size.
	 */
	private int installedNetworksLength;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Shown by the list fragment when the adapter has no items.
		setEmptyText(getString(R.string.no_installed_timetables) + ".\n"
				+ getString(R.string.please_switch_to_setup_and_install_timetable_first));
	}

	@Override
	public void onStart() {
		super.onStart();
		loadAndShowItems();
	}

	private void loadAndShowItems() {
		NetworkListItem[] items = this.loadItems();
		showItems(items);
	}

	private NetworkListItem[] loadItems() {
		// One timestamp is used for every active-schedule check in this pass.
		long timestamp = System.currentTimeMillis();
		String shortDescriptionLocale = getString(R.string.locale);

		// Get installed network meta data list
		NetworksManifest installedNetworkList = App.getInstance()
				.getNetworksManager().getInstalledNetworksManifest();
		// A missing manifest gives a null list, so there are zero items and the empty text shows.
		List networks = installedNetworkList != null ? installedNetworkList
				.getNetworks() : null;
		installedNetworksLength = networks != null ? networks.size() : 0;

		// Get active schedules for current time
		List<Schedule> activeSchedules = App.getInstance()
				.getScheduleManager().getActiveSchedules(timestamp);
		int activeSchedulesLength = activeSchedules != null ? activeSchedules
				.size() : 0;

		// Create list items
		NetworkListItem[] items = new NetworkListItem[installedNetworksLength];

		// Go through installed networks and check if there is an active schedule for it
		for (int i = 0; i < installedNetworksLength; i++) {
			Network network = (Network) networks.get(i);
			String networkIdOfInstalled = network.getId();
			// For example, with installed ids A and B and active schedules only for A, A is not
			// expired and B is expired.
			boolean isExpired = true; // Assume that installed network is expired

			// Search for active schedule
			for (int j = 0; j < activeSchedulesLength; j++) {
				Schedule activeSchedule = activeSchedules.get(j);
				Network activeScheduleNetwork = activeSchedule.getNetwork();

				// Active schedules without a network cannot match and are skipped.
				if (activeScheduleNetwork != null) {
					String networkIdOfActive = activeScheduleNetwork.getId();
					if (networkIdOfInstalled.equals(networkIdOfActive)) {
						isExpired = false;
						break;
					}
				}
			}

			boolean isUpdatePossible = network.isUpdatePossible();
			// Always marked as installed, because every network here comes from the installed
			// manifest.
			items[i] = new NetworkListItem(network, true, isExpired, isUpdatePossible, shortDescriptionLocale);
		}

		return items;
	}

	private void showItems(NetworkListItem[] items) {
		// TimetablesListAdapter draws the expired style and the update badge on each row.
		TimetablesListAdapter listAdapter = new TimetablesListAdapter(getActivity(), items, R.layout.list_item_network);
		setListAdapter(listAdapter);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		NetworkListItem item = (NetworkListItem) listView.getAdapter().getItem(position);

		if (item.isExpired()) {
			Toast.makeText(getActivity(), getText(R.string.please_update_your_timetables), Toast.LENGTH_LONG).show();
			return;
		}

		// Get active schedule
		String networkId = item.getNetwork().getId();
		// A fresh timestamp is taken, because the schedule may have stopped being active since the
		// list was built.
		long curTimestamp = System.currentTimeMillis();
		Schedule activeSchedule = App.getInstance().getScheduleManager().getActiveSchedule(networkId, curTimestamp);

		if (activeSchedule != null) {
			FragmentActivity activity = getActivity();
			// If the host does not implement the listener, the tap does nothing.
			if (activity instanceof TimetablesFragmentItemClickedListener) {
				((TimetablesFragmentItemClickedListener) activity).showStationGroups(activeSchedule);
			}
		} else {
			// Reload list
			loadAndShowItems();
		}
	}

	/**
	 * Create a new instance of this fragment
	 *
	 * @return A new instance of fragment TimetablesFragment.
	 */
	public static Fragment newInstance() {
		return new TimetablesFragment();
	}

	@Override
	public String getLogTag() {
		return LOG_TAG;
	}

}
