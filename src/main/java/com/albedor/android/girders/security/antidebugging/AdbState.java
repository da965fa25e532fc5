/*
 * Lifecycle states, in the order a stop steps through them.
 */
package com.albedor.android.girders.security.antidebugging;

public enum AdbState {
    RUNNING, TERMINATE, TERMINATING, STOPPED;

    /**
     * Returns the state declared right after the given one, such as TERMINATE to TERMINATING, and
     * null for STOPPED.
     */
    public static AdbState findNextState(AdbState state) {
        for (AdbState s : AdbState.values()) {
            if (s.ordinal() - state.ordinal() == 1) {
                return s;
            }
        }
        return null;
    }
}
