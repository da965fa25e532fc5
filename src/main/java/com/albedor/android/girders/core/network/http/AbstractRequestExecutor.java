package com.albedor.android.girders.core.network.http;

import com.albedor.android.girders.core.network.http.exception.HttpCommunicationException;
import com.albedor.android.girders.core.network.http.exception.HttpErrorException;
import com.albedor.android.girders.core.network.http.exception.HttpTimeoutException;
import com.albedor.android.girders.core.network.http.exception.ServiceInitializationException;
import com.albedor.android.girders.core.network.http.model.Request;
import com.albedor.android.girders.core.network.http.model.Response;
import com.albedor.android.girders.core.serialization.SerializationException;

import java.io.IOException;

/**
 * Abstract request executor with functionality that wraps an
 * {@link com.albedor.android.girders.core.network.http.Http} instance that will
 * eventually be used to execute the request (and also hiding the implementation of the actual HTTP call on sub-classes).
 * 
 */
public abstract class AbstractRequestExecutor {

    private Http http;

    public AbstractRequestExecutor(Http http) {
        super();
        this.http = http;
    }

    public Http getHttp() {
        return this.http;
    }

    public abstract Response executeRequest(Request request) throws HttpTimeoutException,
            HttpCommunicationException, HttpErrorException, ServiceInitializationException,
            SerializationException, IOException;

    /**
     * Return a string that represents the type of the request executor.
     */
    public abstract String getRequestType();

}
