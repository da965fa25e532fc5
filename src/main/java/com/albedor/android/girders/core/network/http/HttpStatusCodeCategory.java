package com.albedor.android.girders.core.network.http;

/**
 * The status codes are splitted by their integer division into groups. <br>
 * The category of a given status code can be retrieved with {@link HttpStatusCodeCategory#getStatusCodeCategory(int) getStatusCodeCategory(int statusCode)}
 * 
 */
public enum HttpStatusCodeCategory {

    /**
     * HTTP status codes of 1xx
     */
    INFORMATION,
    /**
     * HTTP status codes of 2xx
     */
    SUCCESS,
    /**
     * HTTP status codes of 3xx
     */
    REDIRECTION,
    /**
     * HTTP status codes of 4xx
     */
    CLIENT_ERROR,
    /**
     * HTTP status codes of 5xx
     */
    SERVER_ERROR,
    /**
     * No or not a valid HTTP status code available.
     */
    UNKNOWN;

    private static HttpStatusCodeCategory[] values = null;

    /**
     * For a given <code>statusCode</code> a category will be returned. If no category is available an
     * {@link HttpStatusCodeCategory#UNKNOWN} status category will be returned.
     * 
     * @param statusCode
     *            the status code to find its category
     * @return category of the given status code, in case when status code is not valid for a category
     *         {@link HttpStatusCodeCategory#UNKNOWN} status code category is returned
     */
    public synchronized static HttpStatusCodeCategory getStatusCodeCategory(final int statusCode) {
        if (values == null) {
            values = HttpStatusCodeCategory.values();
        }

        /* all status codes are within int range [1-5]xx so just check them within this range */
        int index = (statusCode / 100) - 1;
        if (index >= 0 && index <= values.length - 2) {
            return values[index];
        } else {
            return UNKNOWN;
        }
    }
}
