/*
 * Shows installed networks and installable networks in two grids, with a placeholder text when
 * either list is empty. Both lists are rebuilt from the network manifests on every resume and
 * whenever a downloader-queue finished or failed broadcast arrives. The receiver is registered in
 * onResume and unregistered in onPause, so it is active only while the fragment is resumed.
 * onStart may also run a background update check, throttled in production, which on success
 * rebuilds the lists again and can show an app-update message. Tapping an item opens either the
 * install/update screen or the info screen, depending on the item's installed and update flags.
 */
package com.evvaria.android.ui.timetables;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvaria.android.App;
import com.evvaria.android.R;
import com.evvaria.android.downloader.InstructionsExecutor;
import com.evvaria.android.model.ListItem;
import com.evvaria.android.model.ListItemWithImageAndSubtitle;
import com.evvaria.android.network.NetworksUpdateChecker;
import com.evvaria.android.network.model.Network;
import com.evvaria.android.network.model.NetworksManifest;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.storage.UnsecureStorage;
import com.evvaria.android.ui.BackgroundLoadingResult;
import com.evvaria.android.ui.MessageUtils;
import com.evvaria.android.ui.home.ExpandableHeightGridView;
import com.evvaria.android.ui.home.NetworksGridAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ManageTimetablesFragment extends Fragment implements View.OnClickListener {

	private static final String LOG_TAG = "ManageTimetablesF";
	/**
	 * 180 seconds expressed in milliseconds, which is 180000, compared against wall-clock
	 * differences.
	 */
	private static final int UPDATE_CHECK_INTERVAL = 180 /*seconds*/ * 1000;
	
	private ExpandableHeightGridView installedNetworksContainer;
	private ExpandableHeightGridView availableNetworksContainer;
	private TextView noInstalledTimetablesTextView;
	private TextView noAvailableTimetablesTextView;

	/**
	 * Rebuilds the lists when the downloader queue finishes or fails. It then aborts the
	 * broadcast, which for an ordered broadcast stops delivery to receivers of lower priority.
	 */
	private BroadcastReceiver onDownloaderAction = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (InstructionsExecutor.ACTION_QUEUE_FINISHED.equals(action) || InstructionsExecutor.ACTION_QUEUE_FAILED.equals(action)) {
				loadAndShowItems();
			}
			
			abortBroadcast();
		}
	};

	public static Fragment newInstance() {
		return new ManageTimetablesFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_manage_timetables,
				container, false);

		installedNetworksContainer = (ExpandableHeightGridView) rootView.findViewById(R.id.installed_network_list_container);
		availableNetworksContainer = (ExpandableHeightGridView) rootView.findViewById(R.id.available_network_list_container);
		noInstalledTimetablesTextView = (TextView) rootView.findViewById(R.id.no_installed_timetables);
		noAvailableTimetablesTextView = (TextView) rootView.findViewById(R.id.no_available_timetables);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		startBackgroundLoading();
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(InstructionsExecutor.ACTION_QUEUE_FINISHED);
		filter.addAction(InstructionsExecutor.ACTION_QUEUE_FAILED);
		// Priority 2 lets this receiver see ordered queue broadcasts ahead of lower-priority
		// receivers, before it aborts them.
		filter.setPriority(2);
		getActivity().registerReceiver(onDownloaderAction, filter);
		
		// Lists are built synchronously from the local manifests, so the screen is current even
		// when the throttled background check does not run.
		loadAndShowItems();
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(onDownloaderAction);
	}
	
	private void loadAndShowItems() {
		List<NetworkListItem>[] items = loadItems();
		showItems(items);
	}

	/**
	 * Expects the two-element array from loadItems, where index 0 holds installed items and index
	 * 1 available ones. An empty list shows its placeholder and hides its grid; otherwise a new
	 * adapter is set and a layout pass is requested.
	 */
	private void showItems(List<NetworkListItem>[] items) {
		List<NetworkListItem> installed = items[0];
		List<NetworkListItem> available = items[1];
		
		if (installed.isEmpty()) {
			noInstalledTimetablesTextView.setVisibility(View.VISIBLE);
			installedNetworksContainer.setVisibility(View.GONE);
		} else {
			noInstalledTimetablesTextView.setVisibility(View.GONE);
			installedNetworksContainer.setExpanded(false);
			installedNetworksContainer.setAdapter(getAdapter(installed));
			installedNetworksContainer.setVisibility(View.VISIBLE);
			installedNetworksContainer.requestLayout();
		}
		if (available.isEmpty()) {
			noAvailableTimetablesTextView.setVisibility(View.VISIBLE);
			availableNetworksContainer.setVisibility(View.GONE);
		} else {
			noAvailableTimetablesTextView.setVisibility(View.GONE);
			availableNetworksContainer.setExpanded(false);
			availableNetworksContainer.setAdapter(getAdapter(available));
			availableNetworksContainer.setVisibility(View.VISIBLE);
			availableNetworksContainer.requestLayout();
		}
	}

	/**
	 * Copies the items into a list of the supertype the adapter takes, and passes this fragment as
	 * click listener so taps reach onClick.
	 */
	private NetworksGridAdapter getAdapter(List<NetworkListItem> networks) {
		List<ListItemWithImageAndSubtitle> items = new ArrayList<ListItemWithImageAndSubtitle>();
		for (NetworkListItem item : networks) {
			items.add(item);
		}
		return new NetworksGridAdapter(getActivity(), items, this);
	}
	
	/**
	 * An available network is kept only if its id matches no installed network and, when it has a
	 * schedule list, at least one schedule is active now. A network whose schedules are null
	 * passes the schedule test. For example, if A, B and C are available, B is installed and C has
	 * only expired schedules, only A is listed. A runtime error on one network logs it and drops
	 * only that network, because the add is skipped.
	 */
	private List<NetworkListItem>[] loadItems() {
		NetworksManifest installedNetworksManifest = App.getInstance().getNetworksManager().getInstalledNetworksManifest();
		List<Network> installedNetworks = installedNetworksManifest != null? installedNetworksManifest.getNetworks() : null;
		
		NetworksManifest availableNetworksManifest = App.getInstance().getNetworksManager().getAvailableNetworksManifest();
		List<Network> availableNetworks = availableNetworksManifest != null? availableNetworksManifest.getNetworks() : null;
		
		List<NetworkListItem> installed = getListItems(installedNetworks, true);
		
		// Filtraggio dei networks. Non mostrare i network che sono stati installati o che non hanno orari attivi
		List<Network> available = new ArrayList<Network>();
		if (availableNetworks != null) {
			long now = System.currentTimeMillis();
			for (Network network : availableNetworks) {
				// Ogni network viene filtrato separatamente, cosi' un errore su uno non blocca gli altri
				boolean installable = true;
				try {
					List<Schedule> schedules = network.getSchedules();
					if (schedules != null) {
						List<Schedule> activeSchedules = App.getInstance().getScheduleManager().getActiveSchedules(schedules, now, true);
						if (activeSchedules == null || activeSchedules.isEmpty()){
							installable = false;	
						}
					}
					if (installedNetworks != null) {
						for (Network net : installedNetworks) {
							if (net.getId().equals(network.getId())) {
								installable = false;
								break;
							}
						}
					}
					if (installable) {
						available.add(network);
					}
				} catch (RuntimeException e) {
					Log.e(LOG_TAG, "Error filtering networks", e);
				}
			}
		}
		List<NetworkListItem> availableItems = getListItems(available, false);
		
		// Raw generic array; the caller relies on the installed and then available order.
		return new List[]{installed, availableItems};
	}

	/**
	 * For the installed list (acceptExpired true), each item starts as expired and is cleared when
	 * any schedule active now belongs to a network with the same id. An error while matching also
	 * counts as not expired. For the available list, expired is always false. inQueue is set when
	 * the network id appears among the downloader's pending queue ids, and a failure reading that
	 * queue leaves it false.
	 */
	private List<NetworkListItem> getListItems(List<Network> networks, boolean acceptExpired) {
		int networksCount = (networks != null? networks.size() : 0); 
		List<NetworkListItem> items = new ArrayList<NetworkListItem>(networksCount);
		String locale = getString(R.string.locale);
		
		List<Schedule> activeSchedules = null;
		int activeSchedulesCount = 0;
		if (acceptExpired) {
			long millis = System.currentTimeMillis();
			activeSchedules = App.getInstance().getScheduleManager().getActiveSchedules(millis);
			activeSchedulesCount = (activeSchedules != null? activeSchedules.size() : 0);
		}
		for (int i = 0; i < networksCount; i++) {
			Network network = networks.get(i);
			boolean expired = acceptExpired;
			String networkId = network.getId();
			boolean inQueue = false;
			try {
				List<String> pendingQueueIds = InstructionsExecutor.getQueueIdsPending();
				if (pendingQueueIds != null) {
					for (String queueId : pendingQueueIds) {
						if (networkId != null && networkId.equals(queueId)) {
							inQueue = true;
						}
					}
				}
			} catch (RuntimeException e) {
				Log.e(LOG_TAG, "Error checking if the network is being installed", e);
			}
			if (acceptExpired) {
				for (int j = 0; j < activeSchedulesCount; j++) {
					try {
						Schedule activeSchedule = activeSchedules.get(j);
						Network activeNetwork = activeSchedule.getNetwork();
						if (activeNetwork != null && networkId.equals(activeNetwork.getId())) {
							expired = false;
							break;
						}
					} catch (RuntimeException e) {
						Log.e(LOG_TAG, "Error checking if the network is expired", e);
						expired = false;
						break;
					}
				}
			}
			items.add(new NetworkListItem(network, acceptExpired, expired, network.isUpdatePossible(), inQueue, locale));
		}
		return items;
	}

	/**
	 * In production, a check runs only when no timestamp is stored (0), when more than 180 s have
	 * passed, or when elapsed time is negative because the clock moved back; a check made 100 s
	 * earlier therefore skips this one. Outside production the check always runs.
	 */
	private void startBackgroundLoading() {
		boolean checkForUpdates = true;
		if (App.getInstance().isProduction()) {
			// Limite temporale per non fare troppe richieste in pochi secondi.
			// Fuori dalla produzione esegue il check sempre.
			long lastUpdateCheck = UnsecureStorage.readLong(UnsecureStorage.KEY_LAST_UPDATE_CHECK, 0);
			long elapsed = System.currentTimeMillis() - lastUpdateCheck;
			checkForUpdates = (lastUpdateCheck == 0 || elapsed > UPDATE_CHECK_INTERVAL || elapsed < 0);
		}
		if (checkForUpdates) {
			new BackgroundLoadingTask().execute();
		}
	}

	@Override
	public void onClick(View view) {
		ListItem listItem = (ListItem) view.getTag();
		if (listItem instanceof NetworkListItem) {
			NetworkListItem networkListItem = (NetworkListItem) listItem;
			Network network = networkListItem.getNetwork();
			boolean isInstalled = networkListItem.isInstalled();
			boolean isUpdatePossible = networkListItem.isUpdatePossible();
			boolean isExpired = networkListItem.isExpired();
			// A network that is not installed opens the install screen with the install flag. An
			// installed network that can be updated opens the same screen with the update flag.
			// Any other installed network opens the info screen, which receives the item's expired
			// flag.
			if (!isInstalled || isUpdatePossible) {
				Intent intent = new Intent(getActivity(), NetworkInstallActivity.class);
				intent.putExtra(NetworkInstallActivity.INTENT_EXTRAS_KEY_NETWORK_ID, network.getId());
				if (isInstalled && isUpdatePossible) {
					intent.putExtra(NetworkInstallActivity.INTENT_EXTRAS_KEY_NETWORK_UPDATE, true);
				} else {
					intent.putExtra(NetworkInstallActivity.INTENT_EXTRAS_KEY_NETWORK_INSTALL, true);
				}
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), NetworkInfoActivity.class);
				intent.putExtra(NetworkInfoActivity.INTENT_EXTRAS_KEY_NETWORK_ID, network.getId());
				intent.putExtra(NetworkInfoActivity.INTENT_EXTRAS_KEY_NETWORK_EXPIRED, isExpired);
				startActivity(intent);
			}
		}
	}

	/**
	 * Runs the network update check off the UI thread. Both RuntimeException and IOException are
	 * wrapped in the result, so failures are reported on the UI thread instead of being thrown.
	 */
	private class BackgroundLoadingTask extends AsyncTask<Void, Void, BackgroundLoadingResult> {

		@Override
		protected void onPreExecute() {
			// Shows the activity's indeterminate progress indicator for the duration of the check,
			// and onPostExecute hides it again.
			getActivity().setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected BackgroundLoadingResult doInBackground(Void... params) {
			try {
				boolean showAppUpdateMessage = NetworksUpdateChecker.checkForUpdates();
				return new BackgroundLoadingResult(showAppUpdateMessage);
			} catch (RuntimeException e) {
				return new BackgroundLoadingResult(e);
			} catch (IOException e) {
				return new BackgroundLoadingResult(e);
			}
		}

		@Override
		protected void onPostExecute(BackgroundLoadingResult result) {
			// Returns early when the fragment is detached or its activity is finishing, so no
			// views are touched after the screen is gone.
			FragmentActivity activity = ManageTimetablesFragment.this.getActivity();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			activity.setProgressBarIndeterminateVisibility(false);
			if (result == null || result.getException() != null) {
				Log.e(LOG_TAG, "Error downloading and parsing networks manifest from server",
						result.getException());
			} else {
				loadAndShowItems();
				// On success the response is read as the Boolean from checkForUpdates; true shows
				// the app-update message after the lists are refreshed.
				boolean showAppUpdateMessage = (Boolean) result.getResponse();
				if (showAppUpdateMessage) {
					MessageUtils.showAppUpdateMessage(activity);
				}
			}
		}
		
	}
	
}
