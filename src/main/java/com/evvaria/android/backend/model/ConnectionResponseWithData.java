/*
 * Copies a response's status and error message and attaches typed data, replacing the raw body
 * with an empty string.
 */
package com.evvaria.android.backend.model;

public class ConnectionResponseWithData<T> extends ConnectionResponse {
    private T data;

    public ConnectionResponseWithData(ConnectionResponse connectionResponse, T data) {
        super("", connectionResponse.getStatus(), connectionResponse.getErrorMessage());
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
