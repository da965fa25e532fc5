/*
 * Carries the departure station id read from an external intent until ExternalLinkService uses it
 * to open the departures screen.
 */
package com.evvaria.android.external_link;

public class ExternalIntentParameters {

    private String departureStationId;

    public String getDepartureStationId() {
        return departureStationId;
    }

    public void setDepartureStationId(String departureStationId) {
        this.departureStationId = departureStationId;
    }
    
}
