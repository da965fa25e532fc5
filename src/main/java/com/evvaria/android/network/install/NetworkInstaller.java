/*
 * Builds the queues of file instructions that install or uninstall a network and passes them to
 * the InstructionsExecutor service as an intent extra. install picks the schedules active now, and
 * for each one queues fetching its bundle (copied from assets or downloaded relative to the
 * update-manifest URL), extracting it, moving its database into databases/ and deleting the zip.
 * It does the same once for each distinct maps bundle, then queues NetworkInstallInstruction after
 * all file steps. The unique-id helpers derive the local names, and NetworkInstallInstruction uses
 * the same helpers to find the extracted files. uninstall queues deletes of those paths and
 * removes the network from the installed manifest straight away.
 */
package com.evvaria.android.network.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evvaria.android.App;
import com.evvaria.android.Configuration;
import com.evvaria.android.downloader.CopyFromAssetsInstruction;
import com.evvaria.android.downloader.DeleteInstruction;
import com.evvaria.android.downloader.DownloadInstruction;
import com.evvaria.android.downloader.ExtractInstruction;
import com.evvaria.android.downloader.InstructionsExecutor;
import com.evvaria.android.downloader.MoveInstruction;
import com.evvaria.android.network.model.Network;
import com.evvaria.android.network.model.NetworksManifest;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.storage.InternalStorage;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public final class NetworkInstaller {
	
	private static final String BUNDLE_EXTENSION = ".zip";

	/**
	 * This suffix is added to bundle names when they are copied from assets instead of downloaded.
	 */
	private static final String BUNDLE_EXTENSION_IN_ASSETS = ".mp3";
	
	/**
	 * getMapsUniqueId uses this name when the maps URL yields no last path segment.
	 */
	private static final String FAILSAFE_MAPS_BUNDLE_NAME = "maps";
	
	private static final String LOG_TAG = "NetworkInstaller";
	
	private static final String SEPARATOR = "-";
	
	private static final String DATABASES_DIRECTORY = "databases/";
	
	/**
	 * This path is relative to the extracted schedule directory; that file is moved into
	 * DATABASES_DIRECTORY.
	 */
	private static final String DATABASE_LOCATION_IN_BUNDLE = "/Contents/Resources/HafasSQLite.db";
	
	public static final String LINE_ICON_LOCATION_IN_BUNDLE = "/Contents/Resources/LineIcons@2x/";

	private NetworkInstaller() { }
	
	public static void install(Context context, Network network) {
		install(context, network, false);
	}
	
	public static void install(Context context, Network network, boolean extractFromAssets) {
		final String networkId = network.getId();
		final ArrayList<Object> instructions = new ArrayList<Object>();
		final long currentTime = System.currentTimeMillis();
		List<Schedule> activeSchedules = App.getInstance().getScheduleManager().getActiveSchedules(network.getSchedules(), currentTime, true);
		final List<String> processedMapsBundleUrls = new ArrayList<String>();
		
		// In asset mode, when no schedule is active now, the network's first schedule is used so
		// that at least one bundle is copied.
		if (extractFromAssets && activeSchedules.isEmpty() && network.getSchedules() != null && !network.getSchedules().isEmpty()) {
			activeSchedules.add(network.getSchedules().get(0));
		}
		
		URL baseUrl = null;
		try {
			// Relative bundle URLs resolve against this URL. If it is malformed, baseUrl stays
			// null, new URL(null, relative) throws, and that download is skipped while its
			// extract, move and delete steps are still queued.
			baseUrl = new URL(Configuration.getUpdateManifestUrl());
		} catch (MalformedURLException e) {
			Log.e(LOG_TAG, "Error constructing update manifest url", e);
		}
		
		// getScheduleUniqueId requires each schedule's getNetwork() to be set.
		for (final Schedule schedule : activeSchedules) {
			// Download or copy schedule.zip
			final int bytes = schedule.getBytes();
			final String bundleUrl = schedule.getUrl();
			final String uniqueId = getScheduleUniqueId(schedule);
			final String schedulePath = uniqueId + BUNDLE_EXTENSION;
			if (extractFromAssets) {
				instructions.add(new CopyFromAssetsInstruction(bundleUrl + BUNDLE_EXTENSION_IN_ASSETS, schedulePath, bytes));
				
				final String networkImageUrl = network.getImage();
				if (!TextUtils.isEmpty(networkImageUrl)) {
					// The image copy is queued inside the loop, once per active schedule, with
					// that schedule's byte count.
					final String networkImageFilepath = getNetworkImageUniqueId(network);
					instructions.add(new CopyFromAssetsInstruction(networkImageUrl, networkImageFilepath, bytes));
				}
			}
			else {
				URL bundleUrlAsObject;
				try {
					// A relative path such as "bundles/s.zip" replaces the last segment of the
					// manifest URL's path; an absolute URL is used as is.
					bundleUrlAsObject = new URL(baseUrl, bundleUrl);
					final String bundleUrlInProperForm = bundleUrlAsObject.toExternalForm();
					instructions.add(new DownloadInstruction(bundleUrlInProperForm, schedulePath, bytes));
				} catch (MalformedURLException e) {
					Log.e(LOG_TAG, "Error constructing bundle url", e);
				}
			}
			
			// Unzip schedule.zip
			instructions.add(new ExtractInstruction(schedulePath, uniqueId));
			
			// Move database to 'databases/' directory:
			final String databasePath = uniqueId + DATABASE_LOCATION_IN_BUNDLE;
			// The database ends up at databases/<uniqueId>, the same path that uninstall deletes.
			instructions.add(new MoveInstruction(databasePath, DATABASES_DIRECTORY + uniqueId));

			// Delete schedule.zip
			instructions.add(new DeleteInstruction(schedulePath, true));

			// Download or copy maps.zip
			final String mapsBundleUrl = schedule.getMapsBundleUrl();
			if (mapsBundleUrl == null || "".equals(mapsBundleUrl.trim())) {
				continue;
			}
			else if (processedMapsBundleUrls.contains(mapsBundleUrl)) {
				// Skip maps bundle urls that were already processed
				continue;
			}

			final int mapsBundleBytes = schedule.getMapsBundleBytes();
			// Example: unique id "n1-s2-3" with maps URL "maps/city.zip" gives "n1-s2-3-city" and
			// the zip "n1-s2-3-city.zip".
			final String mapsId = getMapsUniqueId(schedule); 
			final String mapsPath = mapsId + BUNDLE_EXTENSION;
			if (extractFromAssets) {
				instructions.add(new CopyFromAssetsInstruction(mapsBundleUrl + BUNDLE_EXTENSION_IN_ASSETS, mapsPath, mapsBundleBytes));
			}
			else {
				URL mapsBundleUrlAsObject;
				try {
					mapsBundleUrlAsObject = new URL(baseUrl, mapsBundleUrl);
					final String mapsBundleUrlInProperForm = mapsBundleUrlAsObject.toExternalForm();
					instructions.add(new DownloadInstruction(mapsBundleUrlInProperForm, mapsPath, mapsBundleBytes));
				} catch (MalformedURLException e) {
					Log.e(LOG_TAG, "Error constructing maps bundle url", e);
				}
			}

			// Unzip maps.zip
			instructions.add(new ExtractInstruction(mapsPath, mapsId));

			// Delete maps.zip
			instructions.add(new DeleteInstruction(mapsPath, true));

			// A bundle shared by several schedules is fetched and extracted only once, under the
			// id of the first schedule that uses it.
			processedMapsBundleUrls.add(mapsBundleUrl);
		}
		
		// This changes the caller's Network, so the serialized network and the installed manifest
		// list only the active schedules.
		network.setSchedules(activeSchedules);

		String networkJson = null;
		try {
			// If serialization fails, the error is logged and the instruction is still queued with
			// null JSON.
			networkJson = network.serializeToJson().toString();
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Error serializing network", e);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Error serializing network", e);
		}
		// The network image is downloaded only for network installs; in asset mode it was already
		// queued as a copy above.
		instructions.add(new NetworkInstallInstruction(networkJson, !extractFromAssets));

		final Intent intent = new Intent(context, InstructionsExecutor.class);
		intent.setPackage(InstructionsExecutor.PACKAGE);
		intent.putExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_QUEUE, instructions);
		// The network id identifies the queue, and the network name is its display name.
		intent.putExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_QUEUE_ID, networkId);
		intent.putExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_QUEUE_NAME, network.getName());

		context.startService(intent);
	}

	public static String getScheduleUniqueId(Schedule schedule) {
		final String scheduleId = schedule.getId();
		final int version = schedule.getVersion();
		final String networkId = schedule.getNetwork().getId();
		// Parts are joined with "-", e.g. "n1" + "s2" + version 3 gives "n1-s2-3"; this is the zip
		// name without its extension, the extraction directory and the database file name.
		return networkId + SEPARATOR + scheduleId + SEPARATOR + version;
	}

	public static String getMapsUniqueId(Schedule schedule) {
		final String mapsBundleUrl = schedule.getMapsBundleUrl();
		final String scheduleUniqueId = getScheduleUniqueId(schedule);

		String mapsBundleName = null;
		try {
			// "maps/city.zip" yields "city.zip", then "city" after the extension is cut; a null
			// result or a parse error falls back to "maps".
			mapsBundleName = Uri.parse(mapsBundleUrl).getLastPathSegment();
		} catch (RuntimeException e) { }

		if (mapsBundleName == null) {
			mapsBundleName = FAILSAFE_MAPS_BUNDLE_NAME;
		}
		else {
			final int index = mapsBundleName.lastIndexOf('.');
			// index > 0 leaves a name that starts with its only dot, such as ".zip", unchanged.
			if (index > 0) {
				mapsBundleName = mapsBundleName.substring(0, index);
			}
		}
		return scheduleUniqueId + SEPARATOR + mapsBundleName;
	}
	
	public static String getNetworkImageUniqueId(Network network) {
		final String networkImageUrl = network.getImage();
		// A network without an image gives null.
		return networkImageUrl != null ? InternalStorage.makeFilenameWithoutPathSeparator(networkImageUrl) : networkImageUrl;
	}

	public static void uninstall(Context context, Network network) {
		final ArrayList<Object> instructions = new ArrayList<Object>();
		// getSchedules must not be null here, or the loop throws.
		final List<Schedule> schedules = network.getSchedules();
		for (final Schedule schedule : schedules) {
			final String schedulePath = getScheduleUniqueId(schedule);
			
			try {
				// Each database is closed before its file is queued for deletion; a failure to
				// close is only logged.
				App.getInstance().getDatabaseManager().closeDatabase(schedulePath);
			}
			catch (RuntimeException e) {
				Log.e(LOG_TAG, "Error closing database '" +  schedulePath + "'", e);
			}
			
			instructions.add(new DeleteInstruction(schedulePath, false));

			final String databasePath = DATABASES_DIRECTORY + schedulePath;
			instructions.add(new DeleteInstruction(databasePath, false));
			
			final String mapsBundleUrl = schedule.getMapsBundleUrl();
			if (mapsBundleUrl != null && !"".equals(mapsBundleUrl.trim())) {
				// For a network read from the installed manifest, this is the local "mapsId/"
				// directory that NetworkInstallInstruction stored, not the remote URL.
				instructions.add(new DeleteInstruction(mapsBundleUrl, false));
			}
		}
		
		final NetworksManifest installedNetworksManifest = App.getInstance().getNetworksManager().getInstalledNetworksManifest();
		
		List<Network> networks = null;
		if (installedNetworksManifest != null){
			networks = installedNetworksManifest.getNetworks();
		}
		
		if (networks != null) {
			// Every entry with a matching id is removed from the manifest's own list in place.
			final Iterator<Network> iterator = networks.iterator();
			while (iterator.hasNext()) {
				final String networkId = iterator.next().getId();
				if (networkId != null) {
					if (networkId.equals(network.getId())) {
						iterator.remove();
					}
				}
			}
		}
		
		// The manifest is stored here, before the service runs any of the queued deletes.
		App.getInstance().getNetworksManager().storeInstalledNetworksManifest(installedNetworksManifest);
		
		final Intent intent = new Intent(context, InstructionsExecutor.class);
		intent.setPackage(InstructionsExecutor.PACKAGE);
		intent.putExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_QUEUE, instructions);
		intent.putExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_QUEUE_ID, network.getId());
		intent.putExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_QUEUE_NAME, network.getName());
		context.startService(intent);
	}

}
