/*
 * Builds ad request URLs and enforces a per-session cap on ads shown, keeping all its state in
 * static fields. buildAdUrl takes the server URL from the given parameters or, without them, from
 * the installed network whose id matches the last viewed network id, which is cached in memory and
 * persisted through UnsecureStorage. canShowAd loads the session cap from the installed networks
 * manifest on first use and compares it with a counter that callers raise with
 * incrementShownAdsNumber and clear with resetSession.
 */
package com.evvaria.android.ads;

import com.evvaria.android.App;
import com.evvaria.android.network.model.Network;
import com.evvaria.android.network.model.NetworksManifest;
import com.evvaria.android.storage.UnsecureStorage;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class AdsManager {

    public static final String ARG_TIMETABLE = "timetable";
    public static final String ARG_STATION = "station";
    public static final String ARG_LINE = "line";

    public static final String ARG_SCALE = "scale";
    private static final String SCALE_VALUE = "2";

    public static final int AD_ANIMATION_LENGTH = 300;

    /**
     * Cached copy of the persisted id; null means it has not been read yet, so
     * getLastViewedNetworkId falls back to storage.
     */
    private static String lastViewedNetworkId;

    /**
     * -1 marks the cap as not loaded yet; while it stays -1, canShowAd returns false because the
     * counter starts at 0 and only grows.
     */
    private static int maxAdsPerSession = -1;
    private static int adsShownThisSession;

    private static final String AMPERSAND_MARK = "&";
    private static final String EQUALS_MARK = "=";

    private AdsManager() {
    }

    public static String buildAdUrl(AdParameters parameters) {
        String serverUrl = null;
        if (parameters != null) {
            serverUrl = parameters.getServerUrl();
        } else {
            // Without parameters the server URL comes from the installed network matching the last
            // viewed id; with no manifest, no list or no match it stays null and the method
            // returns null below.
            final NetworksManifest networksManifest = App.getInstance().getNetworksManager().getInstalledNetworksManifest();
            if (networksManifest != null) {
                final List<Network> networks = networksManifest.getNetworks();
                if (networks != null) {
                    for (int i = 0, length = networks.size(); i < length; i++) {
                        final Network network = networks.get(i);
                        if (network.getId().equals(AdsManager.getLastViewedNetworkId())) {
                            serverUrl = network.getAdsServerUrl();
                            break;
                        }
                    }
                }
            }
        }

        // Blank covers null, empty and whitespace-only URLs.
        if (StringUtils.isBlank(serverUrl)) {
            return null;
        }

        StringBuilder urlBuilder = new StringBuilder(serverUrl);
        urlBuilder.append("?");
        urlBuilder.append(ARG_SCALE).append(EQUALS_MARK).append(SCALE_VALUE);

        // The fallback path has no timetable, station or line, so only the scale is sent.
        if (parameters == null) {
            return urlBuilder.toString();
        }

        String timetable = parameters.getTimetable();
        String station = parameters.getStation();
        String line = parameters.getLine();

        // Values are appended as given, without URL encoding.
        if (timetable != null) {
            urlBuilder.append(AMPERSAND_MARK);
            urlBuilder.append(ARG_TIMETABLE + EQUALS_MARK + timetable);
        }

        if (station != null) {
            urlBuilder.append(AMPERSAND_MARK);
            urlBuilder.append(ARG_STATION + EQUALS_MARK + station);
        }

        if (line != null) {
            urlBuilder.append(AMPERSAND_MARK);
            urlBuilder.append(ARG_LINE + EQUALS_MARK + line);
        }

        return urlBuilder.toString();
    }

    public static void incrementShownAdsNumber() {
        adsShownThisSession++;
    }

    public static boolean canShowAd() {
        // Loaded only once; if the manifest is missing, the cap stays -1 and the load is tried
        // again on the next call.
        if (maxAdsPerSession == -1) {
            NetworksManifest networksManifest = App.getInstance().getNetworksManager().getInstalledNetworksManifest();
            if (networksManifest != null) {
                maxAdsPerSession = networksManifest.getAdsDisplayCount();
            }
        }

        return adsShownThisSession < maxAdsPerSession;
    }

    public static void resetSession() {
        adsShownThisSession = 0;
    }

    public static String getLastViewedNetworkId() {
        // Once a non-null value is read it is served from memory; a stored null makes every call
        // read storage again.
        if (lastViewedNetworkId != null) {
            return lastViewedNetworkId;
        }

        lastViewedNetworkId = UnsecureStorage.readString(UnsecureStorage.PREFERENCE_KEY_LAST_VIEWED_NETWORK_ID, null);
        return lastViewedNetworkId;
    }

    public static void setLastViewedNetworkId(String lastViewedNetworkId) {
        // Storage is written only when the id changes, so repeated calls with the same id do no
        // I/O.
        if (AdsManager.lastViewedNetworkId == null || !AdsManager.lastViewedNetworkId.equals(lastViewedNetworkId)) {
            AdsManager.lastViewedNetworkId = lastViewedNetworkId;
            UnsecureStorage.storeString(UnsecureStorage.PREFERENCE_KEY_LAST_VIEWED_NETWORK_ID, lastViewedNetworkId);
        }
    }

    public static int getMaxAdsPerSession() {
        return maxAdsPerSession;
    }

    /**
     * Overrides the loaded cap; setting -1 makes canShowAd read it from the manifest again.
     */
    public static void setMaxAdsPerSession(int maxAdsPerSession) {
        AdsManager.maxAdsPerSession = maxAdsPerSession;
    }
}
