/*
 * Holds the server URL and the timetable, station and line values that AdsManager.buildAdUrl turns
 * into an ad request URL; each is set once in the constructor and only read afterwards, and any of
 * them may be null.
 */
package com.evvaria.android.ads;

public class AdParameters {
    private String serverUrl;
    private String timetable;
    private String station;
    private String line;

    public AdParameters(String serverUrl, String timetable, String station, String line) {
        this.serverUrl = serverUrl;
        this.timetable = timetable;
        this.station = station;
        this.line = line;
    }

    public String getTimetable() {
        return timetable;
    }

    public String getStation() {
        return station;
    }

    public String getLine() {
        return line;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
