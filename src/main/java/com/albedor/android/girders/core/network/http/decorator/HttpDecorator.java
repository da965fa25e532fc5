package com.albedor.android.girders.core.network.http.decorator;

import com.albedor.android.girders.core.network.http.Http;
import com.albedor.android.girders.core.network.http.exception.HttpCommunicationException;
import com.albedor.android.girders.core.network.http.exception.HttpErrorException;
import com.albedor.android.girders.core.network.http.exception.HttpTimeoutException;
import com.albedor.android.girders.core.network.http.exception.ServiceInitializationException;
import com.albedor.android.girders.core.network.http.model.Request;
import com.albedor.android.girders.core.network.http.model.Response;
import com.albedor.android.girders.core.serialization.SerializationException;

import java.io.IOException;

/**
 * Base class for decorating HTTP implementations by other HTTP implementations.<br>
 * You might use this class as a super class to add additional functionality to {@link Http} implementations.
 * 
 */
public abstract class HttpDecorator implements Http {

    /**
     * the decorated Http object
     */
    private Http decorated = null;

    /**
     * Constructor
     * 
     * @param decorated
     *            the http implementation to be decorated. Never <code>null</code>
     */
    public HttpDecorator(final Http decorated) {
        if (decorated == null) {
            throw new IllegalArgumentException("The decorated object must not be null");
        }
        this.decorated = decorated;
    }

    /** {@inheritDoc} */
    @Override
    public Response get(final Request request) throws ServiceInitializationException,
            HttpCommunicationException, HttpTimeoutException, HttpErrorException, SerializationException,
            IOException {
        return decorated.get(request);
    }

    /** {@inheritDoc} */
    @Override
    public Response post(final Request request) throws HttpTimeoutException, HttpCommunicationException,
            ServiceInitializationException, HttpErrorException, SerializationException, IOException {
        return decorated.post(request);
    }

    /** {@inheritDoc} */
    @Override
    public void cleanUp() {
        decorated.cleanUp();
    }

    /**
     * Determines whether a certain decorator was disabled by the request configuration of a request instance.
     * 
     * @param request
     *            http request
     * @return <code>true</code> if the decorator was disabled in the request configuration
     */
    public abstract boolean isDecoratorDisabledInRequest(Request request);

    /**
     * {@inheritDoc} If the class of this object matches the argument class, this object is returned. Otherwise
     * the search continues in the decorated object.
     */
    @Override
    public Http getSubStack(final Class<? extends HttpDecorator> decorator) {
        Http result = getClass().equals(decorator) ? this : null;
        return (result == null ? decorated.getSubStack(decorator) : result);
    }

    /**
     * Gets the decorated http object from the decorator stack.
     * 
     * @return {@link Http}
     */
    public Http getDecorated() {
        return decorated;
    }

}
