/*
 * Immutable value holding an agency name with a start and an end timestamp, all set once in the
 * constructor and read through getters.
 */
package com.evvaria.android.realtime;

/**
 * Class for holding live agency details.
 */
public class LiveAgency {

    private final String name;
    private final long startTimestamp;
    private final long endTimestamp;


    /**
     * Values are stored as given, with no ordering check between the two timestamps.
     */
    public LiveAgency(String name, long startTimestamp, long endTimestamp) {
        this.name = name;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
    }

    public String getName() {
        return name;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }
}
