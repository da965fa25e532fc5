package com.albedor.android.girders.core.cache;

import ch.boye.httpclientandroidlib.Header;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Class for storing cache entries together with their last modified time and
 * HTTP headers. If the {@link #lastModified} time plus maxAge is smaller than
 * the current time this is considered to be expired.
 *
 */
public class ExpirableResource<T> {

    private final T value;
    private final long lastModified;
    private Map<String, String> headers;

    /**
     * Constructs an instance of this class with given headers and lastModified
     * date. If there is an http-server based caching method involved, the
     * necessary information for these caching methods are read from the given
     * headers. These would be usually "Last-Modified" and "ETag". However,
     * the simplest model used here is the {@link #lastModified} which is set
     * when the resource was loaded.
     *
     * @param value
     *            the cached value.
     * @param lastModified
     *            the last modified date of the object.
     * @param httpResponseHeaders
     *            the headers. might be null.
     */
    public ExpirableResource(final T value, final long lastModified, final Map<String, String> httpResponseHeaders) {
        this.value = value;
        this.lastModified = lastModified;
        this.headers = httpResponseHeaders != null ? new HashMap<>(httpResponseHeaders) : new HashMap<String, String>();
    }

    public static Map<String, String> parseHeaders(final Header[] headers) {
        if (headers == null) {
            return Collections.emptyMap();
        } else {
            Map<String, String> headersMap = new HashMap<>(headers.length);
            for (Header header : headers) {
                headersMap.put(header.getName(), header.getValue());
            }
            return headersMap;
        }
    }

    /**
     * Considers this object expired if the current time is bigger than
     * lastModified with the maxAge added.
     *
     * @param currentTime
     *            the current time
     * @param maxAge
     *            the maximum age allowed
     * @return true if the current time is bigger than lastModified plus
     *         maxAge.
     */
    public boolean isExpired(final long currentTime, final long maxAge) {
        return currentTime > lastModified + maxAge;
    }

    /**
     * @return the content object
     */
    public T getValue() {
        return value;
    }

    /**
     * @return the date when the object's content was put into this resource.
     */
    public long getLastModified() {
        return lastModified;
    }

    /**
     * @return the HTTP Last-Modified header, if available as provided by the original response.
     */
    public String getServerLastModified() {
        return headers != null ? headers.get("Last-Modified") : null;
    }

    /**
     * @return the HTTP Etag header, if available as provided by the original response.
     */
    public String getServerEtag() {
        return headers != null ? headers.get("ETag") : null;
    }

    /**
     * @return the HTTP Content-Type overridable header.
     */
    public String getContentType() {
        return headers != null ? headers.get("Content-Type") : null;
    }

    /**
     * @param contentType sets the HTTP Content-Type header differently than the original server set it (or set it even if it wasn't in the original response).
     */
    public void setContentType(final String contentType) {
        if (headers != null) {
            headers.put("Content-Type", contentType);
        }
    }

    /**
     * @param headerName the header of which value to return.
     * @return the current value of the given header, as known by the cached resource (which might not match the original value,
     * if it was overridden using set methods on this instance).
     */
    public String getHeader(final String headerName) {
        return headers != null ? headers.get(headerName) : null;
    }

    /**
     * @return a copy of the resources HTTP headers (including any local overrides). Changed in the map have no effect on the cached resource.
     */
    public Map<String, String> getHeaders() {
        return (headers != null ? new HashMap<String, String>(headers) : null);
    }

}
