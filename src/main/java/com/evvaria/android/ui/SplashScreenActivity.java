package com.evvaria.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.evvaria.android.App;
import com.evvaria.android.Configuration;
import com.evvaria.android.R;
import com.evvaria.android.ads.AdsManager;
import com.evvaria.android.core.TimeUtils;
import com.evvaria.android.network.NetworksUpdateChecker;
import com.evvaria.android.network.model.Network;
import com.evvaria.android.network.model.NetworksManifest;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.storage.UnsecureStorage;
import com.evvaria.android.ui.home.HomeActivity;
import com.evvaria.android.ui.home.WelcomeScreenActivity;
import com.evvaria.android.ui.settings.WatchNotificationsService;

import java.util.List;

public class SplashScreenActivity extends AbstractStandardActivity {

	private static final String LOG_TAG = "SplashScreenActivity";

	/*
	 * Define the minimum duration of the splash screen here. Duration is in milliseconds.
	 */
	private static final int SPLASH_SCREEN_DURATION = 1000;

	private static Handler mHandler = new Handler();

	/**
	 * The interval in which to check for updates. Only applies for production versions. 24 hrs.
	 */
	private static final int UPDATE_CHECK_INTERVAL = 24 * 60 * 60 * 1000;
	private boolean goToWelcomeScreen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash_screen);

		if (Configuration.isAdsEnabled()) {
			AdsManager.resetSession();
		}

		// run loading thread
		mHandler.postDelayed(load, 200);

		// save possible external intent
		App.getInstance().getExternalLinkService().checkAndStorePossibleExternalIntent(getIntent());

	}

	// called after the splash delay period
	private final Runnable hideSplashScreen = new Runnable() {

		public void run() {
			Intent intent;
			if (goToWelcomeScreen) {
				intent = new Intent(SplashScreenActivity.this, WelcomeScreenActivity.class);
			} else {
				intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
			}
			// Stop splash screen from showing when return to activity
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

	};

	private final Runnable load = new Runnable() {

		public void run() {
			long currentTimeMillis = System.currentTimeMillis();

			// Load a few things
			try {
				TimeUtils.loadTimeFormat(App.getInstance());
				TimeUtils.loadTimeZoneOffset();
			} catch (RuntimeException ex) {
				Log.e(LOG_TAG, "Error loading timezone and time format", ex);
			}

			@SuppressWarnings("deprecation")
			boolean singleNetworkBehaviour = Configuration.isSingleNetworkBehaviour();
			List<Network> networks = null;

			// Check if we need to display the welcome screen
			try {
				String installedVersion = UnsecureStorage.readString(UnsecureStorage.KEY_INSTALLED_VERSION, null);
				boolean firstInstall = installedVersion == null;
				boolean upgrade = installedVersion != null && !installedVersion.equals(App.getInstance().getVersion());
				if (firstInstall || (singleNetworkBehaviour && upgrade)) {
					goToWelcomeScreen = true;
				}
			} catch (RuntimeException ex) {
				Log.e(LOG_TAG, "Error getting installed version");
			}

			// Preload active schedule database
			boolean hasNoActiveSchedule = false;
			boolean hasNoNetworksInstalled = false;
			try {
				NetworksManifest networksManifest = App.getInstance().getNetworksManager().getInstalledNetworksManifest();
				networks = networksManifest != null ? networksManifest.getNetworks() : null;
				if (networks == null || networks.size() == 0) {
					hasNoNetworksInstalled = true;
				} else {
					if (!singleNetworkBehaviour) {
						// MultiNetworkBehaviour
						goToWelcomeScreen = false;
					}

					List<Schedule> activeSchedules = App.getInstance().getScheduleManager().getActiveSchedules(currentTimeMillis);
					int nbSchedules = activeSchedules != null ? activeSchedules.size() : 0;
					for (int i = 0; i < nbSchedules; i++) {
						Schedule activeSchedule = activeSchedules.get(i);
						// just get the database to preload it
						App.getInstance().getDatabaseManager().getDatabase(activeSchedule);
					}
					hasNoActiveSchedule = nbSchedules == 0;
				}
			} catch (RuntimeException ex) {
				Log.e(LOG_TAG, "Error preloading active schedules", ex);
			}

			// Check for updates
			try {
				boolean checkForUpdate = false;
				if (!App.getInstance().isProduction() //
						|| goToWelcomeScreen //
						|| hasNoNetworksInstalled //
						|| hasNoActiveSchedule) {
					checkForUpdate = true;
				} else {
					long lastCheck = UnsecureStorage.readLong(UnsecureStorage.KEY_LAST_UPDATE_CHECK, 0);
					long delta = currentTimeMillis - lastCheck;
					if (lastCheck == 0 || delta > UPDATE_CHECK_INTERVAL || delta < 0) {
						// do an update check once in a while
						checkForUpdate = true;
					} else {
						checkForUpdate = false;
					}
				}

				if (checkForUpdate) {
					NetworksUpdateChecker.updateNetworkStatus();

					// send broadcast to update menu
					Intent i = new Intent();
					i.setAction("evvaria.updateNavigation");
					sendBroadcast(i);

					// let the thread do the update checks
					UpdateCheckThread updateThread = new UpdateCheckThread();
					updateThread.start();
				} else {
					// update network status regardless
					NetworksUpdateChecker.updateNetworkStatus();
				}
			} catch (RuntimeException ex) {
				Log.e(LOG_TAG, "Error checking for updates", ex);
			}

			// Start notification watch service
			try {
				Intent watchServiceIntent = new Intent(getApplicationContext(), WatchNotificationsService.class);
				getApplicationContext().startService(watchServiceIntent);
			} catch (RuntimeException ex) {
				Log.e(LOG_TAG, "Error starting watch service", ex);
			}

			// Delay for the duration of the splash screen if necessary
			long millisecondsUsed = System.currentTimeMillis() - currentTimeMillis;
			long delayMillis = SPLASH_SCREEN_DURATION < millisecondsUsed ? 0 : SPLASH_SCREEN_DURATION - millisecondsUsed;
            if (delayMillis > 200) {
			    mHandler.postDelayed(hideSplashScreen, delayMillis);
            } else {
                mHandler.post(hideSplashScreen);
            }
		}
	};

	@Override
	protected void onDestroy() {
		// The handler outlives this screen: what it still holds would start the next screen anyway
		mHandler.removeCallbacks(load);
		mHandler.removeCallbacks(hideSplashScreen);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Skip the exit animation, keep the splash screen showing.
		overridePendingTransition(0, 0);
	}

}
