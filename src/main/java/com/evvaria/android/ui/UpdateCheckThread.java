/*
 * Runs the network update check on its own thread, then broadcasts the navigation-update action.
 * The broadcast carries an extra telling receivers whether an app update is required.
 */
package com.evvaria.android.ui;

import android.content.Intent;
import android.util.Log;

import com.evvaria.android.App;
import com.evvaria.android.network.NetworksUpdateChecker;

import java.io.IOException;

public final class UpdateCheckThread extends Thread {

	private static final String LOG_TAG = "UpdateCheckThread";

	public UpdateCheckThread() {
		super("update-check-thread");
	}

	@Override
	public void run() {
		try {
			Log.i(LOG_TAG, "Checking for updates in update thread");

			// Blocking check. A RuntimeException or IOException thrown here skips the broadcast
			// and is only logged.
			boolean appUpdateRequired = NetworksUpdateChecker.checkForUpdates();

			// Send broadcast to update menu
			Intent i = new Intent();
			i.setAction("evvaria.updateNavigation");
			i.putExtra("evvaria.appUpdateRequired", appUpdateRequired);
			App.getInstance().sendBroadcast(i);
			Log.i(LOG_TAG, "Sent broadcast " + i);
		} catch (RuntimeException ex) {
			Log.e("UpdateThread", "Error checking for updates", ex);
		} catch (IOException ex) {
			Log.e("UpdateThread", "Error checking for updates", ex);
		}
	}
}
