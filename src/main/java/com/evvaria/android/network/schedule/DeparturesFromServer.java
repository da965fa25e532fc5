/*
 * Pairs the departures and service alerts parsed from one real-time server response.
 * DeparturesService builds it after parsing the JSON. Both references are stored and returned as
 * given, without copying.
 */
package com.evvaria.android.network.schedule;

import com.evvaria.android.model.DepartureListItem;
import com.evvaria.android.ui.stations.departure.ServiceAlertMessageListItem;

import java.util.List;

public class DeparturesFromServer {

    private final DepartureListItem[] departures;
    private final List<ServiceAlertMessageListItem> serviceAlerts;

    public DeparturesFromServer(DepartureListItem[] departures, List<ServiceAlertMessageListItem> serviceAlerts) {
        this.departures = departures;
        this.serviceAlerts = serviceAlerts;
    }

    public DepartureListItem[] getDepartures() {
        return departures;
    }

    public List<ServiceAlertMessageListItem> getServiceAlerts() {
        return serviceAlerts;
    }
}
