/*
 * Carries the result of one HTTP request as a mutable bean: the id of the request it answers,
 * status code and reason phrase, content type, raw bytes, headers, and an object parsed from those
 * bytes. Every field stays at its default, null or status 0, until its setter runs.
 */
package com.albedor.android.girders.core.network.http.model;

import java.util.Map;

/**
 * An http response: status, headers, content and the object parsed from it.
 */
public class Response {

    private String requestId;
    private Object responseObject;
    private String contentType;
    private byte[] responseData;
    private int statusCode;
    private String statusReasonPhrase;
    private Map<String, String> headers;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Object getResponseObject() {
        return responseObject;
    }

    public void setResponseObject(Object responseObject) {
        this.responseObject = responseObject;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public byte[] getResponseData() {
        return responseData;
    }

    public void setResponseData(byte[] responseData) {
        this.responseData = responseData;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusReasonPhrase() {
        return statusReasonPhrase;
    }

    public void setStatusReasonPhrase(String statusReasonPhrase) {
        this.statusReasonPhrase = statusReasonPhrase;
    }

    public String getHeader(String key) {
        // Gives null both when no header map was set and when the key is absent; the lookup goes
        // through the given map unchanged, so key matching follows that map's rules, e.g. exact
        // case for a HashMap.
        return headers == null ? null : headers.get(key);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
