/*
 * Adapts an Http instance to the request-executor type by sending each request as a GET through
 * it.
 */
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
 * Sub-class of AbstractRequestExecutor that sends a GET request (using the enclosing Http instance).
 * 
 */
public class GetRequestExecutor extends AbstractRequestExecutor {

    /**
     * Initializes the receiver.
     * 
     * @param http
     */
    public GetRequestExecutor(Http http) {
        super(http);
    }

    @Override
    public Response executeRequest(Request request) throws HttpTimeoutException, HttpCommunicationException,
            HttpErrorException, ServiceInitializationException, SerializationException, IOException {
        // Exceptions from the Http get call pass through unchanged.
        return getHttp().get(request);
    }

    @Override
    public String getRequestType() {
        // Names this executor as a GET executor for callers that tell executor types apart.
        return "GET";
    }

}
