package com.albedor.android.girders.core.network.http;

import com.albedor.android.girders.core.network.http.decorator.HttpDecorator;
import com.albedor.android.girders.core.network.http.exception.HttpCommunicationException;
import com.albedor.android.girders.core.network.http.exception.HttpErrorException;
import com.albedor.android.girders.core.network.http.exception.HttpTimeoutException;
import com.albedor.android.girders.core.network.http.exception.ServiceInitializationException;
import com.albedor.android.girders.core.network.http.model.Request;
import com.albedor.android.girders.core.network.http.model.Response;
import com.albedor.android.girders.core.serialization.SerializationException;

import java.io.IOException;

/**
 * Basic abstraction layer for communication with a web server.
 * It handles the communication with the web server and encapsulates consolidated
 * HTTP functionality like username/password authentication and SSL/TLS. Implementation for this interface can be found in the core package:
 * <ul>
 * <li>{@link ApacheClientHTTP}</li>
 * <li>{@link ApacheClientHTTPS} (supports SSL/TLS client and server authentication)</li>
 * </ul>
 * 
 * Additional functionality you might need in your custom implementation can be easily achieved by extending an existing implementation or by using decorator classes
 * that inherit from {@link HttpDecorator}.
 */
public interface Http {

    public Response get(Request request) throws ServiceInitializationException,
            HttpCommunicationException, HttpTimeoutException, HttpErrorException, SerializationException, IOException;

    public Response post(Request request) throws HttpTimeoutException,
            HttpCommunicationException, ServiceInitializationException, HttpErrorException, SerializationException, IOException;

    /**
     * Returns a reference to the specific Http stack
     * or null on failure.
     * 
     * @param clazz the class of the requested stack
     * @return the matching stack, or null
     */
    public Http getSubStack(Class<? extends HttpDecorator> clazz);

    public void cleanUp();

}
