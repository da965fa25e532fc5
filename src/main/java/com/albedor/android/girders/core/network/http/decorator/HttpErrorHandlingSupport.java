/*
 * Turns error responses into exceptions: each response's status code is mapped to a category, and
 * client errors, server errors and unknown codes are logged and raised as HttpErrorException,
 * while every other response is returned as it came. HttpFactory places this layer outside the
 * cache and asset layers and inside the JSON layer, and a request can switch it off through its
 * own configuration.
 */
package com.albedor.android.girders.core.network.http.decorator;

import com.albedor.android.girders.core.concurrent.dispatch.ThreadSafe;
import com.albedor.android.girders.core.network.http.Http;
import com.albedor.android.girders.core.network.http.HttpStatusCodeCategory;
import com.albedor.android.girders.core.network.http.RequestConfiguration;
import com.albedor.android.girders.core.network.http.exception.HttpErrorException;
import com.albedor.android.girders.core.network.http.model.Request;
import com.albedor.android.girders.core.network.http.model.Response;

import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A decorator class, handling HTTP error responses.
 * 
 */
public class HttpErrorHandlingSupport extends HttpResponseHandler implements ThreadSafe {

    /**
     * {@link Logger}
     */
    private static final Logger logger = LoggerFactory.getLogger(HttpErrorHandlingSupport.class);

    /**
     * Constructor.
     * 
     * @param decorated
     *            the http implementation to be decorated
     */
    public HttpErrorHandlingSupport(final Http decorated) {
        super(decorated);
    }

    /** {@inheritDoc} */
    @Override
    protected Response handleResponse(final Request request, final Response response)
            throws HttpErrorException {
        /*
         * Enable error handling, only if it is not explicitly disabled in the request.
         */
        if (isDecoratorDisabledInRequest(request)) {
            // An opted-out request gets even error responses back without an exception.
            return response;
        }

        int statusCode = response.getStatusCode();
        // For example, 404 / 100 - 1 = 3 gives CLIENT_ERROR, 204 gives index 1 (SUCCESS), and 0 or
        // 600 fall outside the range and give UNKNOWN.
        HttpStatusCodeCategory category = HttpStatusCodeCategory.getStatusCodeCategory(statusCode);

        // 1xx and 3xx codes pass through like 2xx; only these three categories raise.
        if (category == HttpStatusCodeCategory.CLIENT_ERROR || category == HttpStatusCodeCategory.SERVER_ERROR
                || category == HttpStatusCodeCategory.UNKNOWN) {
            logger.error("HTTP error received with code: " + statusCode + " called by request with id: "
                    + request.getId());

            // The body is logged at debug level only when present, and always decoded as UTF-8
            // whatever charset the response declares.
            final byte[] bytes = response.getResponseData();
            if (bytes != null) {
                logger.debug(new String(bytes, Charset.forName("UTF-8")));
            }
            // The reason phrase and numeric code travel with the exception so callers can react to
            // the specific status.
            throw new HttpErrorException(response.getStatusReasonPhrase(), statusCode);
        }

        return response;
    }

    @Override
    public boolean isDecoratorDisabledInRequest(final Request request) {
        RequestConfiguration reqConfig = request.getRequestConfiguration();
        // A request without its own configuration keeps error handling on; only an explicit false
        // disables it.
        if (reqConfig != null && !reqConfig.getHandleHttpErrors()) {
            return true;
        }
        return false;
    }

}
