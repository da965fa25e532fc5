/*
 * Static factory for the two search managers: one searches local data, the other searches network
 * data bound to an optional line id. Each call returns a new instance.
 */
package com.evvaria.android.ui.stations.search;

public final class StationSearchManagerProvider {

    private StationSearchManagerProvider() {
    }

    public static StationSearchManager getOfflineStationSearchManager() {
        return new StationSearchManager();
    }

    public static StationSearchManager getOnlineStationSearchManager(String lineId) {
        return new OnlineStationSearchManager(lineId);
    }
}
