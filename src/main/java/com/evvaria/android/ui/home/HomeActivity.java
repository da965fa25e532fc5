/*
 * Hosts the main navigation drawer and swaps the screen shown in its content area. getListAdapter
 * builds the drawer items once, each tagged with an id constant. Configuration can leave optional
 * items out, so ids become list positions through getPosition, and showFragmentForPosition turns a
 * tapped position back into an id to pick a fragment or start another activity. onCreate and the
 * intent extras decide which item opens first. On each resume, and on each navigation-update
 * broadcast received while resumed, pending network updates are counted and drawn as a badge on
 * the setup item.
 */
package com.evvaria.android.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evvaria.android.App;
import com.evvaria.android.Configuration;
import com.evvaria.android.R;
import com.evvaria.android.core.ConnectionUtils;
import com.albedor.android.girders.core.ui.ImageUtils;
import com.evvaria.android.network.model.Network;
import com.evvaria.android.network.model.NetworksManifest;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.storage.UnsecureStorage;
import com.evvaria.android.ui.MessageUtils;
import com.evvaria.android.ui.base.NavigationDrawerActivity;
import com.evvaria.android.ui.list.ListItemWithImage;
import com.evvaria.android.ui.list.ListItemWithImageAdapter;
import com.evvaria.android.ui.locateme.LocateMeBeaconFragment;
import com.evvaria.android.ui.locateme.LocateMeFragment;
import com.evvaria.android.ui.maps.MapsFragment;
import com.evvaria.android.ui.onboarding.OnboardingActivity;
import com.evvaria.android.ui.recent.FavoritesFragment;
import com.evvaria.android.ui.recent.RecentFragment;
import com.evvaria.android.ui.settings.SettingsFragment;
import com.evvaria.android.ui.stations.StationGroupsFragment;
import com.evvaria.android.ui.stations.StationsFragment;
import com.evvaria.android.ui.timetable.SelectTimetableFragment;
import com.evvaria.android.ui.timetables.ManageTimetablesFragment;
import com.evvaria.android.ui.timetables.NetworkInfoActivity;
import com.evvaria.android.ui.timetables.NetworkInstallActivity;
import com.evvaria.android.ui.timetables.TimetablesFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeActivity extends NavigationDrawerActivity implements StationGroupsFragment.StationGroupsFragmentItemClickedListener, TimetablesFragment.TimetablesFragmentItemClickedListener {
    private static final String LOG_TAG = "HomeActivity";

    /**
     * Item ids, not drawer positions: the order on screen is set by getListAdapter, where the
     * beacon item (id 9) comes second.
     */
    private static final int LOCATE_ME_ID = 0;
    private static final int LOCATE_ME_BEACON_ID = 9;
    private static final int STATIONS_ID = 1;
    private static final int RECENT_ID = 2;
    private static final int FAVORITES_ID = 3;
    private static final int TIMETABLES_BY_STOP_ID = 4;
    private static final int MAPS_ID = 5;
    private static final int SETUP_ID = 6;
    private static final int SETTINGS_ID = 7;
    public static final int ABOUT_ID = 8;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ListAdapter mListAdapter;

    /**
     * Count of installed networks with an update available; recomputed by checkInstalledNetworks
     * and read by updateNavigation for the badge.
     */
    private int updatesPending = 0;
    /**
     * Last installed networks read from the manifest, or null when there is no manifest;
     * openSingleNetworkDetailsScreen reuses it instead of reading again.
     */
    private List<Network> installedNetworks;

    public static final String EXTRA_START_LOCATE_ME = "evvaria.startLocateMe";
    public static final String EXTRA_START_SETTINGS = "evvaria.startSettings";
    public static final String BROADCAST_UPDATE_NAVIGATION = "evvaria.updateNavigation";
    public static final String BROADCAST_UPDATE_NAVIGATION_APP_UPDATE_REQUIRED = "evvaria.appUpdateRequired";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDrawerList = getDrawerList();
        mDrawerLayout = getDrawerLayout();

        // Failures here are logged and swallowed so a storage problem does not stop the activity
        // from starting. On first run the stored value is null, equals returns false, and the
        // current version is stored.
        try {
            String prevInstalledVersion = UnsecureStorage.readString(UnsecureStorage.KEY_INSTALLED_VERSION, null);
            String installedVersion = App.getInstance().getVersion();
            if (!installedVersion.equals(prevInstalledVersion)) {
                //App was updated, store the new installed version
                UnsecureStorage.storeString(UnsecureStorage.KEY_INSTALLED_VERSION, installedVersion);
            }
        } catch (RuntimeException exc) {
            Log.e(LOG_TAG, "Error storing installed version", exc);
        }

        Intent intent = getIntent();
        // The locate-me extra wins: the settings extra is only read when locate-me is absent, and
        // if either is set the default start screen below is skipped.
        if (!showLocateMeIfSetInIntent(getIntent()) && !showSettingsIfSetInIntent(intent)) {
            // Nothing is selected here when the activity is recreated from saved state.
            if (savedInstanceState == null) {
                //Finding default start screen from settings
                String startScreen = PreferenceManager.getDefaultSharedPreferences(this).getString("startScreen", null);

                int screenFromSettingsId = LOCATE_ME_ID;

                // A missing preference or any value other than "recents" or "favorites" opens
                // Locate me.
                if (startScreen == null || startScreen.equals("locate_me")) {
                    screenFromSettingsId = LOCATE_ME_ID;
                } else if (startScreen.equals("recents")) {
                    screenFromSettingsId = RECENT_ID;
                } else if (startScreen.equals("favorites")) {
                    screenFromSettingsId = FAVORITES_ID;
                }
                // Goes through the drawer click listener as a tap would. getPosition maps the id
                // to where the item sits: with the beacon item shown, "recents" gives RECENT_ID 2
                // at position 3, and if the recent item is disabled the lookup falls back to
                // position 0.
                getDrawerClickListener().onItemClick(getDrawerList(), null, getPosition(screenFromSettingsId), 0);
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only one extra is acted on: settings is checked only when locate-me is not requested.
        if (!showLocateMeIfSetInIntent(intent)) {
            showSettingsIfSetInIntent(intent);
        }
    }

    private boolean showLocateMeIfSetInIntent(Intent intent) {
        boolean startLocateMe = intent.getBooleanExtra(EXTRA_START_LOCATE_ME, false);
        if (startLocateMe) {
            // Posted to a handler on this thread's looper so the selection runs after the current
            // callback, such as onCreate, has returned. Position 0 is used directly because
            // getListAdapter always adds the locate-me item first.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    getDrawerClickListener().onItemClick(getDrawerList(), null, 0, 0);
                }
            });
            return true;
        }
        return false;
    }

    private boolean showSettingsIfSetInIntent(Intent intent) {
        boolean startSettings = intent.getBooleanExtra(EXTRA_START_SETTINGS, false);
        if (startSettings) {
            // Settings is looked up by id, since its position depends on how many optional items
            // are shown.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    getDrawerClickListener().onItemClick(getDrawerList(), null, getPosition(SETTINGS_ID), 0);
                }
            });
            return true;
        }
        return false;
    }

    @Override
    protected void selectItem(AdapterView<?> parent, int position) {
        // update the main content by replacing fragments
        Log.d(LOG_TAG, "selectItem(" + position + ")");
        showFragmentForPosition(position);
    }

    private void showFragmentForPosition(int position) {
        Fragment fragment = null;
        // Stays LOCATE_ME_ID when the drawer has no adapter.
        int positionId = 0;

        // The position is translated back to an id, so the switch below does not depend on which
        // optional items are present.
        ListAdapter adapter = mDrawerList.getAdapter();
        if(adapter != null)
            positionId = ((ListItemWithImage)adapter.getItem(position)).getId();

        Intent intent = null;

        switch (positionId) {
            case LOCATE_ME_ID:
                // getExtendedFragmentClass may supply a replacement fragment for this class name;
                // when it returns null the stock fragment is created.
                fragment = getExtendedFragmentClass(LocateMeFragment.class.getName());
                if (fragment == null)
                    fragment = LocateMeFragment.newInstance();


                break;

            case LOCATE_ME_BEACON_ID:
                fragment = getExtendedFragmentClass(LocateMeBeaconFragment.class.getName());
                if(fragment == null)
                    fragment = new LocateMeBeaconFragment();
                break;

            case STATIONS_ID:
                // Schedules active at the current time. Exactly one goes straight to its station
                // groups; null, none or several show the timetable list instead.
                List<Schedule> schedules = App.getInstance().getScheduleManager().getActiveSchedules(new Date().getTime());
                if (schedules != null && schedules.size() == 1) {
                    //Only one active schedule, showing its station groups directly
                    Schedule schedule = schedules.get(0);
                    fragment = StationGroupsFragment.newInstance(schedule);
                } else {
                    fragment = TimetablesFragment.newInstance();
                }
                break;

            case RECENT_ID:
                fragment = RecentFragment.newInstance();
                break;

            case FAVORITES_ID:
                fragment = FavoritesFragment.newInstance();
                break;
            case TIMETABLES_BY_STOP_ID:
                fragment = SelectTimetableFragment.newInstance();
                break;
            case MAPS_ID:
                fragment = MapsFragment.newInstance();
                break;
            case SETUP_ID:
                // In single-network mode this opens an activity and returns before the
                // drawer-closing and fragment steps below.
                if (Configuration.isSingleNetworkBehaviour()) {
                    openSingleNetworkDetailsScreen();
                    return;
                }
                fragment = ManageTimetablesFragment.newInstance();
                break;
            case ABOUT_ID:
                // About is a separate activity: fragment stays null and the intent branch below is
                // taken.
                intent = new Intent(this, AboutActivity.class);
                break;
            case SETTINGS_ID:
                fragment = SettingsFragment.newInstance();
                break;
            default:
                // Reached for any id without a case above.
                fragment = new PlaceholderFragment();
                break;
        }

        // The drawer layout can be null; the close is skipped then.
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(mDrawerList);


        // After the switch exactly one of intent and fragment is set, the early single-network
        // return aside.
        if (intent == null) {
            showFragmentInContent(fragment, true);
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected String getFragmentTitle(Fragment fragment) {
        // A boxed Integer lets null mean no title; fragments not listed, such as
        // LocateMeBeaconFragment or PlaceholderFragment, get a null title. The timetable list and
        // the manage-timetables screen share one title.
        String title = null;
        Integer resId = null;
        if (fragment instanceof LocateMeFragment) {
            resId = R.string.locate_me;
        } else if (fragment instanceof TimetablesFragment) {
            resId = R.string.timetables;
        } else if (fragment instanceof StationGroupsFragment || fragment instanceof StationsFragment) {
            resId = R.string.stations;
        } else if (fragment instanceof RecentFragment) {
            resId = R.string.recent;
        } else if (fragment instanceof FavoritesFragment) {
            resId = R.string.favorites;
        } else if (fragment instanceof MapsFragment) {
            resId = R.string.maps;
        } else if (fragment instanceof ManageTimetablesFragment) {
            resId = R.string.timetables;
        } else if (fragment instanceof SettingsFragment) {
            resId = R.string.settings;
        } else if (fragment instanceof SelectTimetableFragment) {
            resId = R.string.timetable_by_stops;
        }

        if (resId != null) {
            title = getString(resId);
        }
        return title;
    }

    @Override
    protected Integer getFragmentPosition(Fragment fragment) {
        // Maps the fragment type to a drawer id and then to a position, so the timetable list,
        // station groups and stations screens all resolve to the Stations item. Unlisted types
        // return null; a listed id whose item is hidden resolves to position 0 through
        // getPosition.
        Integer position = null;
        if (fragment instanceof LocateMeFragment) {
            position = LOCATE_ME_ID;
        } else if (fragment instanceof TimetablesFragment || fragment instanceof StationGroupsFragment || fragment instanceof StationsFragment) {
            position = STATIONS_ID;
        } else if (fragment instanceof RecentFragment) {
            position = RECENT_ID;
        } else if (fragment instanceof FavoritesFragment) {
            position = FAVORITES_ID;
        } else if (fragment instanceof SelectTimetableFragment) {
            position = TIMETABLES_BY_STOP_ID;
        } else if (fragment instanceof MapsFragment) {
            position = MAPS_ID;
        } else if (fragment instanceof ManageTimetablesFragment) {
            position = SETUP_ID;
        } else if (fragment instanceof SettingsFragment) {
            position = SETTINGS_ID;
        }

        return position != null ? getPosition(position) : null;
    }

    /** @return the drawer position of the item with the given id; items hidden by the configuration shift the rest */
    private int getPosition(int id) {
        ListAdapter adapter = getListAdapter();
        // Linear scan over the cached adapter, matching item ids.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((ListItemWithImage) adapter.getItem(i)).getId() == id) {
                return i;
            }
        }
        // An unknown or hidden id falls back to the first item, which is always Locate me.
        return 0;
    }

    @Override
    public ListAdapter getListAdapter() {
        // Built once and cached, so the Configuration flags are read only on this first call. With
        // every optional flag off the positions are Locate me 0, Stations 1, Favorites 2, Setup 3,
        // Settings 4, About 5.
        if (mListAdapter == null) {
            List<ListItemWithImage> itemList = new ArrayList<>();
            itemList.add(new ListItemWithImage(LOCATE_ME_ID, getString(R.string.locate_me), R.drawable.ic_action_location_found_dark));
            if(Configuration.isSettingsShowBeacon())
                itemList.add(new ListItemWithImage(LOCATE_ME_BEACON_ID, getString(R.string.use_beacon), R.drawable.ic_action_location_found_dark));
            itemList.add(new ListItemWithImage(STATIONS_ID, getString(R.string.stations), R.drawable.ic_action_search_dark));
            if (Configuration.isRecentEnabled())
                itemList.add(new ListItemWithImage(RECENT_ID, getString(R.string.recent), R.drawable.ic_action_time_dark));
            itemList.add(new ListItemWithImage(FAVORITES_ID, getString(R.string.favorites), R.drawable.ic_action_important_dark));
            if (Configuration.isTimetableByStopEnabled())
                itemList.add(new ListItemWithImage(TIMETABLES_BY_STOP_ID, getString(R.string.timetable_by_stops), R.drawable.ic_timetable));
            if (Configuration.isMapsEnabled())
                itemList.add(new ListItemWithImage(MAPS_ID, getString(R.string.maps), R.drawable.ic_action_transport_maps));
            // The setup item carries the info label; updateNavigation finds it by SETUP_ID to draw
            // the update badge.
            itemList.add(new ListItemWithImage(SETUP_ID, getString(R.string.info), R.drawable.ic_action_agenda));
            itemList.add(new ListItemWithImage(SETTINGS_ID, getString(R.string.settings), R.drawable.ic_action_settings));
            itemList.add(new ListItemWithImage(ABOUT_ID, getString(R.string.about), R.drawable.ic_action_about));

            ListItemWithImage[] items = itemList.toArray(new ListItemWithImage[itemList.size()]);
            mListAdapter = new ListItemWithImageAdapter(this, items, R.layout.list_item_navigation_drawer);
        }

        return mListAdapter;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Counting must come first because updateNavigation reads updatesPending to choose the
        // badge.
        checkInstalledNetworks();
        updateNavigation();

        // Registered only while resumed and paired with the unregister in onPause; broadcasts
        // missed while paused are covered by the refresh above on the next resume.
        registerReceiver(navigationUpdateReceiver, new IntentFilter(BROADCAST_UPDATE_NAVIGATION));

        startOnBoardingIfNeeded();
        App.getInstance().getExternalLinkService().handleExternalParametersSentInIntent(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(navigationUpdateReceiver);
    }

    private void checkInstalledNetworks() {
        // Reset before counting so repeated calls from onResume and the broadcast do not add up.
        updatesPending = 0;
        NetworksManifest installedManifest = App.getInstance().getNetworksManager().getInstalledNetworksManifest();

        installedNetworks = installedManifest != null ? installedManifest.getNetworks() : null;

        //Go through installed networks for pending updates
        if (installedNetworks != null && installedNetworks.size() > 0) {
            // Networks whose isUpdatePossible is true are counted; three installed with two
            // updatable gives 2.
            for (Network network : installedNetworks) {
                if (network.isUpdatePossible()) {
                    updatesPending++;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(LOG_TAG, "Got permission result");

        Fragment locateMeFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // Forwarded only when the content frame holds a visible LocateMeFragment; otherwise the
        // super call alone handles the result.
        if (locateMeFragment != null && locateMeFragment instanceof LocateMeFragment && locateMeFragment.isVisible()) {
            ((LocateMeFragment) locateMeFragment).onRequestPermissionsResultForFragment(requestCode,
                    permissions, grantResults);
        }
    }

    /**
     * Does the same refresh as onResume while the activity is resumed, and can also show the
     * app-update message.
     */
    private BroadcastReceiver navigationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BROADCAST_UPDATE_NAVIGATION)) {
                Log.i(LOG_TAG, "Received broadcast " + intent);
                checkInstalledNetworks();
                updateNavigation();

                //Show application version update message
                boolean appUpdateRequired = intent.getBooleanExtra(BROADCAST_UPDATE_NAVIGATION_APP_UPDATE_REQUIRED, false);
                // Shown only when the broadcast carries the app-update extra set to true; it
                // defaults to false.
                if (appUpdateRequired)
                    MessageUtils.showAppUpdateMessage(HomeActivity.this);
            }
        }
    };

    private void updateNavigation() {
        // Relies on the drawer adapter being an ArrayAdapter of ListItemWithImage; the cast fails
        // otherwise.
        Log.i(LOG_TAG, "updateNavigation()");
        //Refresh setup item
        ArrayAdapter<ListItemWithImage> adapter = (ArrayAdapter<ListItemWithImage>) mDrawerList.getAdapter();
        int count = adapter.getCount();
        //Finding item for setup in navigation
        ListItemWithImage navigationItem = null;
        for (int i = 0; i < count; i++) {
            ListItemWithImage item = adapter.getItem(i);
            if (item.getId() == HomeActivity.SETUP_ID) {
                navigationItem = item;
                break;
            }
        }

        // If the setup item is not in the list nothing is changed.
        if (navigationItem != null) {
            // Clears any badge drawable from an earlier call before one of the two image sources
            // below is set.
            navigationItem.setImageDrawable(null);

            if (updatesPending > 0) {
                int updateResId = getUpdateIconResourceId(updatesPending);
                // Overlays the count badge on the setup icon.
                Drawable drawable = ImageUtils.getDrawableWithBadge(R.drawable.ic_action_agenda, updateResId, true);
                navigationItem.setImageDrawable(drawable);
            } else {
                navigationItem.setImageResourceId(R.drawable.ic_action_agenda);
            }
            // Needed so the list redraws the changed item.
            adapter.notifyDataSetChanged();
        }
    }

    private int getUpdateIconResourceId(int updatesPending) {
        // Counts 1 to 8 get their matching icon; any other value, 12 for example, keeps the 9
        // icon. updateNavigation only calls this with a positive count.
        int resId = R.drawable.alert_red_small_9;
        switch (updatesPending) {
            case 1:
                resId = R.drawable.alert_red_small_1;
                break;
            case 2:
                resId = R.drawable.alert_red_small_2;
                break;
            case 3:
                resId = R.drawable.alert_red_small_3;
                break;
            case 4:
                resId = R.drawable.alert_red_small_4;
                break;
            case 5:
                resId = R.drawable.alert_red_small_5;
                break;
            case 6:
                resId = R.drawable.alert_red_small_6;
                break;
            case 7:
                resId = R.drawable.alert_red_small_7;
                break;
            case 8:
                resId = R.drawable.alert_red_small_8;
                break;
            default:
        }
        return resId;
    }

    private void openSingleNetworkDetailsScreen() {
        // Picks the first installed network, or when none is installed the first one from the
        // available manifest. It relies on installedNetworks from the last checkInstalledNetworks
        // call.
        Network network = null;
        NetworksManifest manifest = null;
        boolean isNetworkInstalled = false;
        if (installedNetworks != null && installedNetworks.size() > 0) {
            network = installedNetworks.get(0);
            isNetworkInstalled = true;
        } else {
            manifest = App.getInstance().getNetworksManager().getAvailableNetworksManifest();
            List<Network> availableNetworks = manifest != null ? manifest.getNetworks() : null;
            if (availableNetworks != null && availableNetworks.size() > 0) {
                network = availableNetworks.get(0);
                isNetworkInstalled = false;
            }
        }

        //Showing screen for available network
        if (network != null) {
            // Three outcomes: installed with no update opens its info screen; installed with an
            // update opens the install screen flagged as an update; available but not installed
            // opens it flagged as a fresh install.
            if (isNetworkInstalled && !network.isUpdatePossible()) {
                //Show network info for installed network, not update available network
                Intent intent = new Intent(HomeActivity.this, NetworkInfoActivity.class);
                intent.putExtra("evvaria.networkId", network.getId());
                intent.putExtra("evvaria.networkExpired", false);
                startActivity(intent);
            } else {
                Intent intent = new Intent(HomeActivity.this, NetworkInstallActivity.class);
                intent.putExtra("evvaria.networkId", network.getId());
                if (isNetworkInstalled && network.isUpdatePossible()) {
                    intent.putExtra("evvaria.networkUpdate", true);
                } else {
                    intent.putExtra("evvaria.networkInstall", true);
                }
                startActivity(intent);
            }
        } else {
            //No network to install/update - showing message or update app message (if older app version)
            if (ConnectionUtils.hasConnection()) {
                MessageUtils.showAppUpdateMessage(this);
            } else {
                //No connection available and no network installed/available
                MessageUtils.showErrorDialog(this, ConnectionUtils.getNoConnectionMessage());
            }
        }
    }

    public void startOnBoardingIfNeeded() {
        // Checked on every resume, so the onboarding activity is started each time until the
        // stored "hasSeenOnBoarding" flag reads true; with the service disabled it is never
        // started.
        if (App.getInstance().getOnboardingService().isEnabled()) {
            //Show onboarding if it hasn't been seen yet
            boolean hasSeenOnboard = App.getInstance().getSharedPreferencesStorage().readBoolean("hasSeenOnBoarding", false);
            if (!hasSeenOnboard) {
                Intent intent = new Intent(this, OnboardingActivity.class);
                startActivity(intent);
            }
        }
    }

    public static void showLocateMe(Activity sourceActivity) {
        Intent intent = new Intent(sourceActivity, HomeActivity.class);
        intent.putExtra(EXTRA_START_LOCATE_ME, true);
        // CLEAR_TOP finishes activities above an existing HomeActivity in the task; the extra is
        // then read in onCreate of a new instance or in onNewIntent of a reused one, and both
        // paths act on it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sourceActivity.startActivity(intent);
    }

    public static void showSettings(Activity sourceActivity) {
        Intent intent = new Intent(sourceActivity, HomeActivity.class);
        // Same launch as showLocateMe, with the settings extra instead.
        intent.putExtra(EXTRA_START_SETTINGS, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sourceActivity.startActivity(intent);
    }

    /**
     * Listener callback: opens the stations of one group through the one-argument
     * showFragmentInContent, not the two-argument form used for drawer selections.
     */
    @Override
    public void showStations(Schedule schedule, int groupId, String groupName) {
        Fragment newFragment = StationsFragment.newInstance(schedule, groupId, groupName);
        showFragmentInContent(newFragment);
    }

    /**
     * Listener callback: opens a schedule's station groups, the same screen the Stations item
     * shows directly when only one schedule is active.
     */
    @Override
    public void showStationGroups(Schedule schedule) {
        Fragment newFragment = StationGroupsFragment.newInstance(schedule);
        showFragmentInContent(newFragment);
    }
}
