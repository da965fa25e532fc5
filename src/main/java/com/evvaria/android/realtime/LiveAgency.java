package com.evvaria.android.realtime;

/**
 * Class for holding live agency details.
 */
public class LiveAgency {

    private final String name;
    private final long startTimestamp;
    private final long endTimestap;


    public LiveAgency(String name, long startTimestamp, long endTimestap) {
        this.name = name;
        this.startTimestamp = startTimestamp;
        this.endTimestap = endTimestap;
    }

    public String getName() {
        return name;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestap() {
        return endTimestap;
    }
}
