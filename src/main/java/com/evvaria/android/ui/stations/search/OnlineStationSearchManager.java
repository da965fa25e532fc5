/*
 * Search manager variant that loads stations from the networking station service instead of the
 * local one. When a line id is set, it asks only for that line's stations. The fetched list goes
 * through the base class's generic loader, so debouncing, filtering and display work as they do
 * offline.
 */
package com.evvaria.android.ui.stations.search;

import com.google.common.base.Strings;
import com.evvaria.android.App;
import com.evvaria.android.station.StationServiceWithNetworking;
import com.evvaria.android.station.model.Station;

import java.util.List;
import java.util.concurrent.Callable;

public class OnlineStationSearchManager extends StationSearchManager {

    private String lineId;

    public OnlineStationSearchManager(String lineId) {
        this.lineId = lineId;
    }

    @Override
    public void loadAllStations() {
        loadAllStations(new Callable<List<Station>>() {
            @Override
            public List<Station> call() throws Exception {
                StationServiceWithNetworking networkingStationService = App.getInstance().getStationServiceWithNetworking();
                // A null or empty lineId requests every station; otherwise only the given line's
                // stations are requested. The field is read when the callable runs on the
                // dispatcher, so a setLineId call made before that point takes effect for the
                // load.
                return (Strings.isNullOrEmpty(lineId) ? networkingStationService.getStations() : networkingStationService.getStationsByLine(lineId))
                        .getData();
            }
        });
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }
}
