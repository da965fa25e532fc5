/*
 * Immutable result of a backend connection: the response text, a success or failure status, and an
 * error message, all fixed at construction.
 */
package com.evvaria.android.backend.model;

public class ConnectionResponse {

    /**
     * Only two outcomes, and the constructor accepts any field as null.
     */
    public enum Status {
        SUCCESS, FAILURE
    }

    private final String responseString;
    private final Status status;
    private final String errorMessage;

    public ConnectionResponse(String responseString, Status status, String errorMessage) {
        this.responseString = responseString;
        this.status = status;
        this.errorMessage = errorMessage;
    }

    public String getResponseString() {
        return responseString;
    }

    public Status getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
