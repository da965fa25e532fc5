/*
 * Runs a welcome screen that lists downloadable networks and starts installing the one the user
 * taps. While resumed, it polls connectivity every two seconds, listens for downloader queue
 * broadcasts and navigation refresh broadcasts, and asks for location. Each of these paths ends in
 * updateNavigation, which rebuilds the screen from the available networks manifest, the connection
 * flag and the last location fix. A location inside a network's radius selects a suggested
 * network, which is shown apart from the rest. When the download queue finishes, the activity
 * opens HomeActivity and finishes itself.
 */
package com.evvaria.android.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.util.concurrent.FutureCallback;
import com.evvaria.android.App;
import com.evvaria.android.R;
import com.evvaria.android.core.ConnectionUtils;
import com.evvaria.android.downloader.InstructionsExecutor;
import com.evvaria.android.model.ListItem;
import com.evvaria.android.model.ListItemWithImageAndSubtitle;
import com.evvaria.android.network.NetworksUpdateChecker;
import com.evvaria.android.network.install.NetworkInstaller;
import com.evvaria.android.network.model.Network;
import com.evvaria.android.network.model.NetworksManifest;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.service.location.location.LocationPermissionDelegate;
import com.evvaria.android.service.location.location.LocationService;
import com.evvaria.android.service.location.location.LocationServiceConfig;
import com.evvaria.android.service.location.location.LocationServiceListener;
import com.evvaria.android.ui.AbstractStandardActivity;
import com.evvaria.android.ui.MessageUtils;
import com.evvaria.android.ui.timetables.NetworkListItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class WelcomeScreenActivity extends AbstractStandardActivity implements View.OnClickListener, LocationServiceListener {
    private static final String LOG_TAG = "WelcomeScreenActivity";

    private LocationService locationService;

    private LocationPermissionDelegate locationPermissionDelegate;

    private View progressBar;
    /**
     * Latest fix from the location service; it stays null until the first fix arrives, and while
     * it is null no network is suggested.
     */
    private Location bestLocation = null;
    /**
     * Last connectivity state seen by the poller. It starts false, so the first poll that finds a
     * connection counts as a change and triggers an update check.
     */
    private boolean hasConnection;
    /**
     * Built when the activity is constructed on the main thread, so the poller runs on the main
     * looper, where it may touch views.
     */
    private Handler connectionCheckerHandler = new Handler();
    private Runnable connectionCheckerRunnable = new Runnable() {
        @Override
        public void run() {
            boolean currentHasConnection = ConnectionUtils.hasConnection();

            // Acts only on a change of state, so a steady connection does not start an update
            // check every two seconds. The flag survives onPause, so resuming with an unchanged
            // state does nothing here.
            if (hasConnection != currentHasConnection) {
                hasConnection = currentHasConnection;

                if (hasConnection) {
                    Log.i(LOG_TAG, "Checking for updates in welcome screen connection");
                    // The update check runs on the app dispatcher, and the screen is rebuilt only
                    // when it succeeds, so the grid reflects the refreshed manifest. On failure
                    // the error is only logged and the screen keeps its previous content.
                    App.getInstance().getDispatcher().execute(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            NetworksUpdateChecker.checkForUpdates();
                            return null;
                        }
                    }).resultTo(new FutureCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            updateNavigation();
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Log.e(LOG_TAG, "Error checking for updates", t);
                        }
                    });
                } else {
                    // Losing the connection needs no network call, so the no-connection message is
                    // shown straight away.
                    updateNavigation();
                }
            }

            // Reschedules itself, giving a poll every 2000 ms until onPause removes the pending
            // callback.
            connectionCheckerHandler.postDelayed(connectionCheckerRunnable, 2000);
        }
    };

    /**
     * Lets other parts of the app ask this screen to rebuild through the evvaria.updateNavigation
     * action.
     */
    private BroadcastReceiver navigationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("evvaria.updateNavigation")) {
                updateNavigation();
            }
        }
    };

    private BroadcastReceiver onDownloaderAction = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.i(LOG_TAG, "action1: " + action);

            boolean finished = InstructionsExecutor.ACTION_QUEUE_FINISHED.equals(action);
            boolean failed = InstructionsExecutor.ACTION_QUEUE_FAILED.equals(action);

            // A failed queue shows an error toast and rebuilds the screen. A finished queue opens
            // HomeActivity and finishes this activity. Any other action, such as queue started,
            // only reaches the rebuild below.
            if (finished || failed) {
                if (InstructionsExecutor.ACTION_QUEUE_FAILED.equals(action)) {
                    Toast.makeText(WelcomeScreenActivity.this, getString(R.string.error_downloading_data), Toast.LENGTH_LONG).show();

                    updateNavigation();
                } else if (InstructionsExecutor.ACTION_QUEUE_FINISHED.equals(action)) {
                    Intent homeIntent = new Intent(WelcomeScreenActivity.this, HomeActivity.class);

                    startActivity(homeIntent);

                    finish();
                }
            }

            // Runs for every action received, including after both branches above.
            updateNavigation();

            // Registered at priority 2, so for an ordered broadcast this keeps lower-priority
            // receivers from also handling the downloader event while this screen is resumed.
            abortBroadcast();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome_screen);

        locationPermissionDelegate = new LocationPermissionDelegate(this);

        TextView txtTitle = (TextView) findViewById(R.id.txtWelcomeNoConnectionMessage);

        txtTitle.setText(getString(R.string.welcome_screen_no_connection_title, getString(R.string.app_name)));

        final TextView txtSubtitle = (TextView) findViewById(R.id.txtWelcomeNoConnectionMessageSubtitle);

        txtSubtitle.setText(getString(R.string.welcome_screen_no_connection_subtitle, getString(R.string.app_name)));

        ActionBar actionBar = getSupportActionBar();

        actionBar.setLogo(R.drawable.action_bar_logo);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);

        this.setTitle("  " + this.getTitle());

        // Created here but started only from onResume, once location permission is granted; this
        // activity receives its fixes and messages.
        locationService = new LocationService(this, this, LocationServiceConfig.getDefault());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the permission answer so the delegate can run the granted or denied callback
        // passed in onResume.
        locationPermissionDelegate.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Location starts only when permission is granted. On denial nothing runs and bestLocation
        // keeps its value, so without an earlier fix no network is suggested.
        locationPermissionDelegate.onResume(new LocationPermissionDelegate.LocationGrantedCallback() {
            @Override
            public void onLocationGranted() {
                locationService.start();
            }

            @Override
            public void onLocationDenied() {

            }
        });

        // Builds the screen at once from the current state, before the poller or any broadcast has
        // reported anything.
        updateNavigation();

        IntentFilter filter;
        filter = new IntentFilter(InstructionsExecutor.ACTION_QUEUE_FINISHED);
        filter.addAction(InstructionsExecutor.ACTION_QUEUE_FAILED);
        filter.addAction(InstructionsExecutor.ACTION_QUEUE_STARTED);
        // Priority 2 places this receiver ahead of lower-priority receivers of the same ordered
        // broadcast.
        filter.setPriority(2);

        registerReceiver(onDownloaderAction, filter);
        registerReceiver(navigationUpdateReceiver, new IntentFilter("evvaria.updateNavigation"));

        // Uses post rather than postDelayed so the first connectivity check runs right after
        // resume.
        connectionCheckerHandler.post(connectionCheckerRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Each step undoes one from onResume, so the two must stay paired; unregistering a
        // receiver that was never registered throws.
        locationService.stop();
        connectionCheckerHandler.removeCallbacks(connectionCheckerRunnable);

        unregisterReceiver(onDownloaderAction);
        unregisterReceiver(navigationUpdateReceiver);
    }

    /**
     * Rebuilds the suggested network card and the grid of other networks. Without a connection it
     * hides both and shows the no-connection message. With a connection it picks a suggested
     * network from bestLocation and builds list items for every available network. It then shows
     * the suggested one on its own and the rest in the grid, or the empty message when there are
     * none.
     */
    private void updateNavigation() {
        NetworksManifest networksManifest = App.getInstance().getNetworksManager().getAvailableNetworksManifest();
        Log.i(LOG_TAG, "availableNetworksManifest = " + networksManifest);
        List<Network> availableNetworks = networksManifest != null ? networksManifest.getNetworks() : null;

        View suggestedNetworkLayout = findViewById(R.id.suggested_network_layout);
        View networksGridLayout = findViewById(R.id.networks_grid_layout);
        TextView noConnectionMessage = (TextView) findViewById(R.id.txtWelcomeNoConnectionMessage);
        View messageBox = findViewById(R.id.messageBox);

        if (!this.hasConnection) {
            noConnectionMessage.setVisibility(View.VISIBLE);
            messageBox.setVisibility(View.VISIBLE);

            suggestedNetworkLayout.setVisibility(View.GONE);
            networksGridLayout.setVisibility(View.GONE);
        } else {
            noConnectionMessage.setVisibility(View.GONE);
            messageBox.setVisibility(View.GONE);

            suggestedNetworkLayout.setVisibility(View.VISIBLE);
            networksGridLayout.setVisibility(View.VISIBLE);

            // A missing manifest is treated as no networks, so the code below can count and loop
            // without null checks.
            if (availableNetworks == null) {
                availableNetworks = new ArrayList<>();
            }

            Network closestNetwork = null;

            if (bestLocation != null) {
                double latitude = bestLocation.getLatitude();
                double longitude = bestLocation.getLongitude();

                Log.i(LOG_TAG, "Available networks: " + availableNetworks.size());

                // Starts at the largest int so the first covering network always becomes the
                // nearest so far.
                int distance = Integer.MAX_VALUE;

                // Pick the nearest network whose radius covers the current location
                for (int i = 0; i < availableNetworks.size(); i++) {
                    Network network = availableNetworks.get(i);

                    double currentLatitude = network.getLatitude();
                    double currentLongitude = network.getLongitude();
                    int currentDistance = network.getRadius();

                    float[] distanceArray = new float[1];

                    Location.distanceBetween(latitude, longitude, currentLatitude, currentLongitude, distanceArray);

                    // distanceBetween writes the distance in metres into the first slot, and it is
                    // truncated to whole metres before comparing with the radius.
                    int convertedDistance = (int) distanceArray[0];

                    // A network qualifies only when the location is strictly inside its radius;
                    // among those, the smallest distance wins, and ties keep the earlier network.
                    // Example: at 3200 m from a network of radius 5000 and 1200 m from one of
                    // radius 2000, both qualify and the second is chosen. At 2500 m from a network
                    // of radius 2000, that network is skipped.
                    if (convertedDistance < currentDistance) {
                        if (convertedDistance < distance) {
                            distance = convertedDistance;

                            closestNetwork = network;
                        }
                    }
                }
            }

            // checkExpired is false here, so no item built for this screen is marked expired.
            NetworkListItem[] networkListItems = getListItems(availableNetworks, false);

            int size = networkListItems.length;

            NetworkListItem suggestedNetworkFound = null;

            // Finds the list item that wraps the chosen network, so it can be shown alone and left
            // out of the grid; it stays null when no network was chosen.
            for (NetworkListItem item : networkListItems) {
                if (item.getNetwork().equals(closestNetwork)) {
                    suggestedNetworkFound = item;

                    break;
                }
            }

            ExpandableHeightGridView suggestedNetworkContainer = (ExpandableHeightGridView) findViewById(R.id.suggested_network_container);

            if (closestNetwork != null) {
                suggestedNetworkLayout.setVisibility(View.VISIBLE);

                List<ListItemWithImageAndSubtitle> listItems = new ArrayList<>();

                listItems.add(suggestedNetworkFound);

                suggestedNetworkContainer.setAdapter(new NetworksGridAdapter(this, listItems, this));

                suggestedNetworkLayout.setVisibility(View.VISIBLE);
            } else {
                suggestedNetworkLayout.setVisibility(View.GONE);
            }

            TextView availableTimetablesTitle = (TextView) findViewById(R.id.networks_list_title);

            TextView noAvailableTimetablesView = (TextView) findViewById(R.id.no_available_timetables);

            ExpandableHeightGridView availableNetworksContainer = (ExpandableHeightGridView) findViewById(R.id.networks_list_container);

            List<ListItemWithImageAndSubtitle> listItems = new ArrayList<>();

            // The grid is filled when there is more than one network, or exactly one that is not
            // suggested. Example: three networks with one suggested give a grid of two under the
            // other-timetables title. A single network that is suggested leaves the grid as it
            // was. Zero networks show the empty message.
            if (size > 1 || (closestNetwork == null && size == 1)) {
                networksGridLayout.setVisibility(View.VISIBLE);

                noAvailableTimetablesView.setVisibility(View.GONE);

                if (closestNetwork != null) {
                    availableTimetablesTitle.setText(getString(R.string.welcome_screen_other_timetables));
                } else {
                    availableTimetablesTitle.setText(getString(R.string.available_timetables));
                }

                for (int i = 0; i < networkListItems.length; i++) {
                    NetworkListItem networkListItem = networkListItems[i];

                    // Uses NetworkListItem equality to drop the suggested card. When none was
                    // suggested, no item equals null and every item is added.
                    if (!networkListItem.equals(suggestedNetworkFound)) {
                        listItems.add(networkListItem);
                    }
                }

                availableNetworksContainer.setAdapter(new NetworksGridAdapter(this, listItems, this));
            } else if (size == 0 && closestNetwork == null) {
                networksGridLayout.setVisibility(View.GONE);

                noAvailableTimetablesView.setVisibility(View.VISIBLE);

                availableTimetablesTitle.setText(getString(R.string.available_timetables));
            }
        }
    }

    /**
     * Wraps each network in a NetworkListItem with installed, queued and expired flags and the
     * locale string from resources. Installed means the id matches a network in the installed
     * manifest. Queued means the id is among the downloader's pending queue ids. With
     * checkExpired, a network is expired unless one of the schedules active now belongs to it.
     */
    private NetworkListItem[] getListItems(List<Network> networks, boolean checkExpired) {
        NetworkListItem[] listItems = new NetworkListItem[networks != null ? networks.size() : 0];

        String locale = getString(R.string.locale);

        // now and the active schedules are read only when checkExpired is true; otherwise the
        // expiry loop below never runs.
        long now = -1;

        List<Schedule> activeSchedules = null;
        int activeSize = 0;

        if (checkExpired) {
            now = System.currentTimeMillis();
            activeSchedules = App.getInstance().getScheduleManager().getActiveSchedules(now);

            activeSize = activeSchedules != null ? activeSchedules.size() : 0;
        }

        for (int i = 0; i < listItems.length; i++) {
            Network network = networks.get(i);
            String id = network.getId();
            // A network counts as expired unless it has an active schedule
            boolean expired = checkExpired;
            boolean installed = false;
            boolean queued = false;

            // An error while reading the installed manifest or the queue is logged, and the flags
            // keep whatever values they had reached, so one bad lookup does not stop the list
            // being built.
            try {
                // The installed manifest and the pending queue ids are fetched again for each
                // network.
                NetworksManifest installedManifest = App.getInstance().getNetworksManager().getInstalledNetworksManifest();
                List<Network> installedNetworks = installedManifest != null ? installedManifest.getNetworks() : null;

                List<String> ids = InstructionsExecutor.getQueueIdsPending();

                if (ids != null) {
                    for (String queueId : ids) {
                        // A null id never counts as queued.
                        if (id != null ? id.equals(queueId) : false) {
                            queued = true;

                            break;
                        }
                    }
                }

                if (installedNetworks != null) {
                    for (Network installedNetwork : installedNetworks) {
                        installed = installedNetwork.getId().equals(id);

                        if (installed) {
                            break;
                        }
                    }
                }
            } catch (RuntimeException e) {
                Log.e(LOG_TAG, "Error checking if the network is being installed", e);
            }

            if (checkExpired) {
                for (int j = 0; j < activeSize; j++) {
                    try {
                        Schedule schedule = activeSchedules.get(j);

                        Network scheduleNetwork = schedule.getNetwork();

                        if (scheduleNetwork != null) {
                            if (id.equals(scheduleNetwork.getId())) {
                                expired = false;

                                break;
                            }
                        }
                    } catch (RuntimeException e) {
                        Log.e(LOG_TAG, "Error checking if the network is expired", e);

                        // An error while reading a schedule ends the search and leaves the network
                        // marked as not expired.
                        expired = false;

                        break;
                    }
                }
            }

            NetworkListItem listItem = new NetworkListItem(network, installed, expired, network.isUpdatePossible(), queued, locale);
            listItems[i] = listItem;
        }

        return listItems;
    }

    @Override
    public void showLocationNotFoundMessage() {

    }

    @Override
    public void receivedLocation(Location location, boolean isLastKnownLocation) {
        // Any fix replaces the previous one, including a last-known location.
        this.bestLocation = location;

        // A fresh fix is enough, so the service stops; a last-known location keeps it running
        // until a fresh fix arrives.
        if (!isLastKnownLocation)
            this.locationService.stop();

        updateNavigation();
    }

    @Override
    public void showLocationServicesDisabledMessage() {

    }

    @Override
    public void showOutdatedLocationMessage() {

    }

    @Override
    public void onClick(View itemView) {
        // The tag is the item that NetworksGridAdapter stored on each card.
        ListItem listItem = (ListItem) itemView.getTag();

        // Without a connection nothing is installed, and the no-connection message is shown again
        // instead.
        if (!hasConnection) {
            TextView txtTitle = (TextView) findViewById(R.id.txtWelcomeNoConnectionMessage);

            txtTitle.setVisibility(View.VISIBLE);

            View messageBoxView = findViewById(R.id.messageBox);

            messageBoxView.setVisibility(View.VISIBLE);
        } else {
            if (listItem instanceof NetworkListItem) {
                NetworkListItem item = (NetworkListItem) listItem;

                Network network = item.getNetwork();

                // A network that requires a newer app shows the app update message instead of
                // being installed.
                if (network.isAppUpdateRequired()) {
                    MessageUtils.showAppUpdateMessage(this);
                } else {
                    NetworkInstaller.install(getApplicationContext(), network);
                }
            }
        }


    }
}
