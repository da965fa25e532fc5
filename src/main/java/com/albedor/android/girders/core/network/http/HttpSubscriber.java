package com.albedor.android.girders.core.network.http;

/**
 * An object implementing this interface receives the response of an HTTP request asynchronously, when the
 * HTTP request is completed.
 * 
 */
public interface HttpSubscriber<T> {

    /**
     * Pass the HTTP response to the {@link HttpSubscriber}.
     * 
     * @param httpResponse
     *            The returned HTTP response. Start parsing this in a separate worker thread, if it is a
     *            long operation.
     */
    void setResponse(T httpResponse);

    /**
     * Pass an exception that happened during the HTTP request to the {@link HttpSubscriber}.
     * 
     * @param exception
     *            The exception that happened during the HTTP request.
     */
    void setException(Exception exception);

}
