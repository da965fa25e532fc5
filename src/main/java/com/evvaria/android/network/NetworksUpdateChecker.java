/*
 * Runs the network update check: it downloads the manifest from the configured URL and has
 * NetworksManager store and parse it. It then refreshes installed networks' info, flags installed
 * networks that have newer or new schedules, and fetches missing network images. An available
 * schedule whose format is outside the supported range also sets an app-update-required flag.
 * Failures in the steps after the download are logged and do not stop later steps, and finishing
 * the check records the current time in UnsecureStorage.
 */
package com.evvaria.android.network;

import android.util.Log;

import com.evvaria.android.App;
import com.evvaria.android.Configuration;
import com.albedor.android.girders.core.io.IOUtils;
import com.evvaria.android.network.install.NetworkInstaller;
import com.evvaria.android.network.model.Network;
import com.evvaria.android.network.model.NetworksManifest;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.storage.InternalStorage;
import com.evvaria.android.storage.UnsecureStorage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public final class NetworksUpdateChecker {

	private static final String LOG_TAG = "NetworksUpdateChecker";
	
	//Manifest versions from minimum (inclusive) up to maximum (exclusive) can be handled.
	private static final float MANIFEST_VERSION_MIN = 1.0f;
	private static final float MANIFEST_VERSION_MAX = 3.0f;
	
	//Schedule format versions from minimum (inclusive) up to maximum (exclusive) can be handled.
	private static final float SCHEDULE_FORMAT_MIN = 2.0f;
	private static final float SCHEDULE_FORMAT_MAX = 3.0f;
	
	
	private NetworksUpdateChecker(){
		
	}
	
	/**
	 * Returns true only when the downloaded manifest has a positive version outside [1.0, 3.0),
	 * meaning this app cannot read it. In that case flags, images and the last-check time are left
	 * alone, although the new manifest has already been stored. Example: version 3.0 returns true,
	 * while 2.5, or a manifest that failed to parse (version 0), continues and returns false.
	 * Connection and read errors propagate as IOException.
	 */
	public static boolean checkForUpdates() throws IOException {
		URL url = new URL(Configuration.getUpdateManifestUrl());
		Log.d(LOG_TAG, "Starting update check '" + url.toExternalForm() + "'");
		URLConnection connection = url.openConnection();
		connection.setRequestProperty("Accept", "*/*");
		// 5 second connect timeout and 25 second read timeout.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(25000);
		byte[] responseData = IOUtils.readByteArray(connection.getInputStream());
		if (responseData == null) {
			throw new IOException("Error reading network manifest from server");
		}
		NetworksManifest availableNetworks = null;
		List<Network> availableNetworksList = null;
		NetworksManager networksManager = App.getInstance().getNetworksManager();
		// Storing first makes the following getter return the newly parsed manifest instead of an
		// older cached one.
		networksManager.storeAvailableNetworksManifest(responseData);
		availableNetworks = networksManager.getAvailableNetworksManifest();
		float version = availableNetworks != null ? availableNetworks.getVersion() : 0.0f;
		if (version > 0.0f && !canHandleManifestVersion(version)) {
			return true;
		}
		if (availableNetworks != null) {
			availableNetworksList = availableNetworks.getNetworks();
		}
		NetworksManifest installedNetworks = networksManager.getInstalledNetworksManifest();
		List<Network> installedNetworksList = null;
		if (installedNetworks != null) {
			installedNetworksList = installedNetworks.getNetworks();
		}
		try {
			NetworksUpdateChecker.updateNetworkInfo(installedNetworks, availableNetworksList);
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Error updating network status");
		}
		try {
			NetworksUpdateChecker.updateNetworkStatus(installedNetworksList, availableNetworksList);
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Error updating network status");
		}
		try {
			NetworksUpdateChecker.downloadNetworkImages(availableNetworksList, false);
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Error downloading network images");
		}
		// Reached only on the false path, so an unsupported manifest version does not count as a
		// completed check.
		UnsecureStorage.storeLong(UnsecureStorage.KEY_LAST_UPDATE_CHECK, System.currentTimeMillis());
		Log.d(LOG_TAG, "Update check finished");
		return false;
	}
	
	/**
	 * Recomputes flags from the cached manifests without downloading anything, and does nothing
	 * when no installed networks are known.
	 */
	public static void updateNetworkStatus() {
		NetworksManager networksManager = App.getInstance().getNetworksManager();
		NetworksManifest installedNetworks = networksManager.getInstalledNetworksManifest();
		List<Network> installedNetworksList = null;
		if (installedNetworks != null) {
			installedNetworksList = installedNetworks.getNetworks();
		}
		if (installedNetworksList == null) return;
		NetworksManifest availableNetworks = networksManager.getAvailableNetworksManifest();
		List<Network> availableNetworksList = null;
		if (availableNetworks != null) {
			availableNetworksList = availableNetworks.getNetworks();
		}
		NetworksUpdateChecker.updateNetworkStatus(installedNetworksList, availableNetworksList);
	}
	
	/**
	 * Both flags on every installed network are cleared first, so stale flags vanish even when
	 * availableNetworks is null. Installed and available networks are matched by id. An update is
	 * possible when an available schedule with the same id has a higher version, or when an
	 * available schedule id is not installed and its range is current or starts later. Example
	 * with now=100: from=50,to=150 qualifies, from=200,to=300 qualifies, and from=10,to=90 does
	 * not.
	 */
	public static void updateNetworkStatus(List<Network> installedNetworks, List<Network> availableNetworks) {
		if (installedNetworks == null) return;
		for (Network entry : installedNetworks) {
			//reset flags
			entry.setUpdatePossible(false);
			entry.setAppUpdateRequired(false);
		}
		if (availableNetworks == null) return;
		for (Network installedEntry : installedNetworks) {
			String installedNetworkId = installedEntry.getId();
			if (installedNetworkId == null) continue;
			List<Schedule> installedSchedules = installedEntry.getSchedules();
			if (installedSchedules == null) continue;
			// Taken once per installed network, so all of its schedules are compared against the
			// same instant.
			long time = System.currentTimeMillis();
			for (Network availableEntry : availableNetworks) {
				if (!installedNetworkId.equals(availableEntry.getId())) continue;
				List<Schedule> availableSchedules = availableEntry.getSchedules();
				if (availableSchedules == null) continue;
				for (Schedule availableSchedule : availableSchedules) {
					String availableScheduleId = availableSchedule.getId();
					if (availableScheduleId == null) continue;
					int availableScheduleVersion = availableSchedule.getVersion();
					float availableScheduleFormat = availableSchedule.getFormat();
					boolean installed = false;
					for (Schedule installedSchedule : installedSchedules) {
						if (availableScheduleId.equals(installedSchedule.getId())) {
							installed = true;
							int installedScheduleVersion = installedSchedule.getVersion();
							if (availableScheduleVersion > installedScheduleVersion) {
								installedEntry.setUpdatePossible(true);
								// For installed networks, the app-update flag is set only
								// alongside updatePossible, so an unsupported format alone does
								// not set it.
								if (!NetworksUpdateChecker.canHandleScheduleFormat(availableScheduleFormat)) {
									installedEntry.setAppUpdateRequired(true);
								}
							}
						}
					}
					if (!installed) {
						long scheduleFrom = availableSchedule.getFrom();
						long scheduleTo = availableSchedule.getTo();
						// Schedules lacking either bound (zero or negative) are never offered as
						// new.
						if (scheduleFrom > 0 && scheduleTo > 0) {
							//only if the schedule is currently valid or starts in the future
							if (((scheduleFrom <= time && scheduleTo >= time)) || (scheduleFrom >= time)) {
								installedEntry.setUpdatePossible(true);
								if (!NetworksUpdateChecker.canHandleScheduleFormat(availableScheduleFormat)) {
									installedEntry.setAppUpdateRequired(true);
								}
							}
						}
					}
				}
			}
		}
		// Available networks get their own flag, reset and then set if any of their schedules has
		// an unsupported format, whether or not the network is installed.
		for (Network availableEntry : availableNetworks) {
			availableEntry.setAppUpdateRequired(false);
			List<Schedule> availableSchedules = availableEntry.getSchedules();
			if (availableSchedules == null) continue;
			for (Schedule availableSchedule : availableSchedules) {
				if (!NetworksUpdateChecker.canHandleScheduleFormat(availableSchedule.getFormat())) {
					availableEntry.setAppUpdateRequired(true);
				}
			}
		}
	}
	
	/**
	 * Each image path is resolved against the manifest URL, so a relative path points next to the
	 * manifest. The image is stored under the id NetworkInstaller derives. Networks without such
	 * an id are skipped, and so are images already stored unless overwriteExisting is set. Null or
	 * empty downloads are not written. A failure on one image is logged and the loop moves on.
	 */
	public static void downloadNetworkImages(List<Network> networks, boolean overwriteExisting) {
		if (networks == null) return;
		for (Network network : networks) {
			String storageId = NetworkInstaller.getNetworkImageUniqueId(network);
			if (storageId == null) continue;
			//when overwriting allowed, just download and overwrite
			if (!overwriteExisting && InternalStorage.exists(storageId)) {
				continue;
			}
			String imagePath = network.getImage();
			InputStream in = null;
			try {
				URL serverUrl = new URL(Configuration.getUpdateManifestUrl());
				URL imageUrl = new URL(serverUrl, imagePath);
				Log.i(LOG_TAG, "Downloading network image from " + imageUrl);
				in = imageUrl.openStream();
				byte[] data = IOUtils.readByteArray(in);
				if (data != null && data.length > 0) {
					InternalStorage.write(storageId, data);
				}
			} catch (RuntimeException e) {
				Log.e(LOG_TAG, "Error downloading or storing network image '" + imagePath + "' for network '" + network.getId() + "'");
			} catch (IOException e) {
				Log.e(LOG_TAG, "Error downloading or storing network image '" + imagePath + "' for network '" + network.getId() + "'");
			} finally {
				IOUtils.close(in);
			}
		}
	}
	
	/**
	 * Copies info from available networks with the same id into installed ones via
	 * Network.updateNetworkInfo. Installed networks without an id are skipped. The installed
	 * manifest is rewritten once, only if at least one call reported a change.
	 */
	private static void updateNetworkInfo(NetworksManifest installedNetworks, List<Network> availableNetworks){
		List<Network> installedNetworksList = null;
		if(installedNetworks != null){
			installedNetworksList = installedNetworks.getNetworks();
		}
		if(installedNetworksList != null 
				&& availableNetworks != null){
			int installedNetworkSize = installedNetworksList.size();
			boolean updated = false;
			for(int i = 0 ; i < installedNetworkSize; i++){
				Network installedNetwork = installedNetworksList.get(i);
				String id = installedNetwork.getId();
				if(id != null){
					for(Network availableNetwork : availableNetworks){
						if(id.equals(availableNetwork.getId())){
							boolean isUpdated = installedNetwork.updateNetworkInfo(availableNetwork);
							if(!updated && isUpdated){
								updated = true;
							}
						}
					}
				}
			}
			if(updated){
				App.getInstance().getNetworksManager().storeInstalledNetworksManifest(installedNetworks);
			}
		}
	}

	/**
	 * Half-open range: 1.0 and 2.9 pass, 3.0 fails.
	 */
	private static boolean canHandleManifestVersion(float version) {
		return version >= MANIFEST_VERSION_MIN && version < MANIFEST_VERSION_MAX;
	}
	
	/**
	 * Only formats from 2.0 up to just below 3.0 pass, so a schedule of format 1.0 or 3.0 triggers
	 * the app-update flag.
	 */
	private static boolean canHandleScheduleFormat(float format) {
		return format >= SCHEDULE_FORMAT_MIN && format < SCHEDULE_FORMAT_MAX;
	}
	
}
