/*
 * Stand-in for Google Play services, which no registry serves: the status of a call.
 */
package com.google.android.gms.common.api;

/**
 * The status of a finished call; status code 0 is success.
 */
public class Status {

    public static final int SUCCESS = 0;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
