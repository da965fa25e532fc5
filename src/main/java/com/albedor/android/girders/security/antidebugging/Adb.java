/*
 * Mutable holder for the monitor's shared state. It keeps the lifecycle state, the check-in and
 * check-out periods in milliseconds, the last check-out time, and a history of check-in times,
 * newest first.
 */
package com.albedor.android.girders.security.antidebugging;

public class Adb {

    private AdbState state = AdbState.STOPPED;

    private long periodCheckIn = 5;
    private long periodCheckOut = 1;
    private long lastCheckOut = -1;
    /**
     * Replaced rather than resized by setHistory, so callers must fetch the array again after that
     * call.
     */
    private long[] history = new long[5];

    public AdbState getState() {
        return state;
    }

    public void setState(AdbState state) {
        this.state = state;
    }

    public long getPeriodCheckIn() {
        return periodCheckIn;
    }

    public void setPeriodCheckIn(long periodCheckIn) {
        this.periodCheckIn = periodCheckIn;
    }

    public long getPeriodCheckOut() {
        return periodCheckOut;
    }

    public void setPeriodCheckOut(long periodCheckOut) {
        this.periodCheckOut = periodCheckOut;
    }

    public long getLastCheckOut() {
        return lastCheckOut;
    }

    public void setLastCheckOut(long lastCheckOut) {
        this.lastCheckOut = lastCheckOut;
    }

    /**
     * Allocates a zero-filled array of the given length; a negative size throws.
     */
    public void setHistory(int size) {
        this.history = new long[size];
    }

    public long[] getHistory() {
        return history;
    }
}
