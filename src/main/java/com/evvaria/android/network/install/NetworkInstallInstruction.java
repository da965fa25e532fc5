/*
 * Runs after the file steps that NetworkInstaller.install queues, and records the network as
 * installed. It rebuilds a Network from the JSON passed in and points every schedule and map at
 * local names instead of remote URLs, loading each schedule's maps from its extracted maps.xml. It
 * then merges the network into the installed manifest: an entry with the same id is replaced, and
 * its old schedules are kept unless a new schedule with the same id and an equal or higher version
 * takes their place. Finally it optionally downloads the network image and opens the active
 * schedule's database, and failures in those two steps are only logged.
 */
package com.evvaria.android.network.install;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.evvaria.android.App;
import com.evvaria.android.ads.AdsManager;
import com.evvaria.android.downloader.AbstractInstruction;
import com.evvaria.android.network.MapsParser;
import com.evvaria.android.network.NetworksUpdateChecker;
import com.evvaria.android.network.model.Map;
import com.evvaria.android.network.model.Network;
import com.evvaria.android.network.model.NetworksManifest;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.network.model.TicketApp;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NetworkInstallInstruction extends AbstractInstruction {

	private static final long serialVersionUID = 9083247830824612244L;
	
	private static final String LOG_TAG = "NetworkInstallIns";
	
	private boolean downloadNetworkImage = false;

	/**
	 * The JSON becomes the instruction's source, which execute parses; NetworkInstaller passes
	 * true for downloadNetworkImage only when it downloads rather than copies from assets.
	 */
	public NetworkInstallInstruction(String networkJson, boolean downloadNetworkImage) {
		super(networkJson, null);
		this.downloadNetworkImage = downloadNetworkImage;
	}

	@Override
	public boolean execute(Context context) throws Exception {
		final Network network = Network.fromJson(new JSONObject(source));
		final String networkId = network.getId();
		
		// Append maps to schedules
		final List<Schedule> newSchedules = network.getSchedules();
		final int newSchedulesLength = newSchedules.size();
		for (int i = 0; i < newSchedulesLength; i++) {
			final Schedule newSchedule = newSchedules.get(i);
			// This must come before getScheduleUniqueId and getMapsUniqueId, which read
			// schedule.getNetwork().getId().
			newSchedule.setNetwork(network);
			
			// Replace original url by local filesystem path:
			final String uniqueId = NetworkInstaller.getScheduleUniqueId(newSchedule);
			// The unique id is the local name the bundle was extracted under, e.g. network "n1",
			// schedule "s2", version 3 gives "n1-s2-3".
			newSchedule.setUrl(uniqueId);
			newSchedule.setBytes(0);
			
			final String mapsBundleUrl = newSchedule.getMapsBundleUrl();
			// A schedule without a maps bundle keeps its maps unset and skips the rest of this
			// loop.
			if (mapsBundleUrl == null || "".equals(mapsBundleUrl.trim())) {
				continue;
			}
			
			final String mapsUniqueId = NetworkInstaller.getMapsUniqueId(newSchedule);
			final String mapsFilePath = mapsUniqueId + "/maps.xml";
			final File filesDir = context.getFilesDir();
			final File parentDir = filesDir.getParentFile();
			// maps.xml is looked up in a directory named by getMapsUniqueId, resolved against the
			// parent of the app's files directory.
			final File mapsFile = new File(parentDir, mapsFilePath);
			
			List<Map> maps = null;
			// Only RuntimeException is caught here, so a missing maps.xml (FileNotFoundException)
			// propagates out of execute; a parse error leaves maps null.
			try {
				maps = MapsParser.parse(new FileInputStream(mapsFile), networkId);
			} catch (RuntimeException e) {
				Log.e(LOG_TAG, "Error parsing maps.xml", e);
			}

			newSchedule.setMaps(maps);
			// The bundle URL becomes the local directory with a trailing slash, e.g.
			// "n1-s2-3-city/"; NetworkInstaller.uninstall later deletes whatever path is stored
			// here.
			newSchedule.setMapsBundleUrl(mapsUniqueId + "/");
			
			// Replace original map url by local filesystem path:
			if (maps != null) {
				for (Map map : maps) {
					final String mapUrl = map.getUrl();
					String filename = mapUrl;
					try {
						// Only the file name is kept, so "maps/line1.png" becomes "line1.png"; if
						// parsing throws, the original URL stays.
						filename = Uri.parse(mapUrl).getLastPathSegment();
					} catch (RuntimeException e) {}
					map.setUrl(filename);
				}
			}
		}
		
		// Becomes the full network list of the manifest that is stored below.
		final List<Network> oldNetworks = new ArrayList<Network>();
		final List<TicketApp> ticketApps = new ArrayList<TicketApp>();
		
		boolean foundAndReplacedOldNetwork = false;
		final NetworksManifest installedNetworksManifest = App.getInstance().getNetworksManager().getInstalledNetworksManifest();
		
		if (installedNetworksManifest != null) {
			final List<Schedule> oldSchedules = new ArrayList<Schedule>();
			
			// Add ticket apps to the list so that they are not lost when saving the new network manifest:
			final List<TicketApp> installedTicketApps = installedNetworksManifest.getTicketApps();
			if (installedTicketApps != null) {
				// Installed ticket apps are copied so that the rebuilt manifest keeps them.
				ticketApps.addAll(installedTicketApps);
			}
			
			final List<Network> installedNetworks = installedNetworksManifest.getNetworks();
			if (installedNetworks != null) {
				oldNetworks.addAll(installedNetworks);
				final int oldNetworksLength = oldNetworks.size();
				outer:
					for (int i = 0; i < oldNetworksLength; i++) {
						final Network oldNetwork = oldNetworks.get(i);
						// If old network with the same id is already installed:
						if (oldNetwork.getId().equals(networkId)) {
							// One flag per new schedule, set when it replaced an installed
							// schedule with the same id.
							final boolean[] bNewSchedulesReplacedOld = new boolean[newSchedulesLength];
							
							// copy old schedules:
							final List<Schedule> installedSchedules = oldNetwork.getSchedules();
							if (installedSchedules != null) {
								// The length is read before new schedules are appended, so each
								// new schedule is compared only with installed ones. Example:
								// installed s1 v2 and new s1 v3 gives s1 v3 in place; installed s1
								// v2 and new s1 v1 gives both, with v1 appended.
								oldSchedules.addAll(installedSchedules);
								final int oldSchedulesLength = oldSchedules.size();
								for (int j = 0; j < newSchedulesLength; j++) {
									final Schedule newSchedule = newSchedules.get(j);
									final String newScheduleId = newSchedule.getId();

									for (int k = 0; k < oldSchedulesLength; k++) {
										final Schedule oldSchedule = oldSchedules.get(k);
										if (newScheduleId.equals(oldSchedule.getId())) {
											if (oldSchedule.getVersion() <= newSchedule.getVersion()) {
												oldSchedules.set(k, newSchedule);
												bNewSchedulesReplacedOld[j] = true;
												break;
											}
										}
									}

									if (!bNewSchedulesReplacedOld[j]) {
										oldSchedules.add(newSchedule);
									}
								}
							}


							// replace old schedules with old or new ones:
							network.setSchedules(oldSchedules);
							// The new Network object takes the old entry's position in the list.
							oldNetworks.set(i, network);
							foundAndReplacedOldNetwork = true;
							break outer;
						}
					}
			}
		}
		// With no installed match, or no installed manifest, the network is appended at the end.
		if (!foundAndReplacedOldNetwork) {
			oldNetworks.add(network);
		}
		
		// The installed manifest keeps its version, or starts at 0; the ad settings come from the
		// available manifest, or 0 when there is none.
		float version = installedNetworksManifest != null ? installedNetworksManifest.getVersion() : 0;
		int adsDisplayCount = App.getInstance().getNetworksManager().getAvailableNetworksManifest() != null ? App.getInstance().getNetworksManager().getAvailableNetworksManifest().getAdsDisplayCount() : 0;
		int adsTimeImpression = App.getInstance().getNetworksManager().getAvailableNetworksManifest() != null ? App.getInstance().getNetworksManager().getAvailableNetworksManifest().getAdsTimeImpression() : 0;
		final NetworksManifest newManifest = new NetworksManifest(version, adsDisplayCount, adsTimeImpression, oldNetworks, ticketApps);
		App.getInstance().getNetworksManager().storeInstalledNetworksManifest(newManifest);

		AdsManager.setLastViewedNetworkId(networkId);

		try {
			final List<Network> networks = new ArrayList<Network>();
			networks.add(network);
			// The image download is handed a one-element list holding only this network.
			if (downloadNetworkImage) {
				NetworksUpdateChecker.downloadNetworkImages(networks, true);
			}
		}
		catch (RuntimeException e) {
			Log.e(LOG_TAG, "Error downloading network image", e);
		}
		
		try {
			final long currentTime = System.currentTimeMillis();
			// Only the schedule that getActiveSchedule returns for the current time gets its
			// database opened.
			final Schedule schedule = App.getInstance().getScheduleManager().getActiveSchedule(networkId, currentTime);
			if (schedule != null) {
				App.getInstance().getDatabaseManager().getDatabase(schedule);
			}
		}
		catch (RuntimeException e) {
			Log.e(LOG_TAG, "Error opening schedule database", e);
		}
		
		// Reaching here always reports success; exceptions from the parsing and merging above
		// propagate to the caller instead.
		return true;
	}

}
