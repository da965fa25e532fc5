/*
 * Holds one HTTP request: an id and URI fixed at construction, a mutable header map, optional body
 * bytes with their content type and charset, and a decorator configuration set after construction.
 */
package com.albedor.android.girders.core.network.http.model;

import com.albedor.android.girders.core.network.http.RequestConfiguration;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * An http request: its URI, headers, optional post data and the configuration of the decorators.
 */
public class Request {

    private final String id;
    private final URI uri;
    /**
     * getHeaders returns this map itself, so callers add or remove headers by changing the
     * returned map.
     */
    private final Map<String, String> headers = new HashMap<String, String>();
    private byte[] postData;
    private String contentType;
    private String charset;
    private RequestConfiguration requestConfiguration;

    public Request(String id, URI uri) {
        this.id = id;
        this.uri = uri;
    }

    public String getId() {
        return id;
    }

    public URI getUri() {
        return uri;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getPostData() {
        return postData;
    }

    /**
     * Body, content type and charset are set together, so a later call replaces all three, even
     * with nulls.
     */
    public void setPostData(byte[] postData, String contentType, String charset) {
        this.postData = postData;
        this.contentType = contentType;
        this.charset = charset;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCharset() {
        return charset;
    }

    /**
     * @return the key under which the response of this request is cached
     */
    public String getCacheIdentifier() {
        // Only the URI forms the key, so requests to the same URI share a cache entry whatever
        // their headers or post data, and a null URI gives the string "null".
        return String.valueOf(uri);
    }

    public RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        this.requestConfiguration = requestConfiguration;
    }
}
