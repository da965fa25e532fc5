/*
 * Sends GET requests with optional form-encoded query parameters and wraps the outcome in a
 * ConnectionResponse that carries either the body or an error message. The base REST API URL is
 * built once in the constructor from the first network in the installed manifest and exposed
 * through getRestApiUrl for callers to build request URLs. Both get overloads hand off to
 * sendGetRequest, which appends the parameters and delegates the fetch to
 * ConnectionUtils.getUrlContent.
 */
package com.evvaria.android.backend;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.utils.URLEncodedUtils;

import com.evvaria.android.backend.model.ConnectionResponse;
import com.evvaria.android.core.ConnectionUtils;
import com.evvaria.android.network.NetworksManager;
import com.evvaria.android.network.model.Network;
import com.evvaria.android.network.model.NetworksManifest;

import java.net.URL;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestService {
    private static final String ENCODING = "UTF-8";
    private final Logger logger = LoggerFactory.getLogger("RestService");
    private final String restApiUrl;

    public RestService(NetworksManager networksManager) {
        final NetworksManifest networksManifest = networksManager.getInstalledNetworksManifest();
        Network network = networksManifest.getNetworks().get(0);
        // Example: real-time server URL S and network N give S + "v2/timetables/N/"; no slash is
        // inserted before "v2", so S must supply it.
        restApiUrl = network.getRealTimeServerUrl2() + "v2/timetables/" + network.getRealTimeNetwork() + "/";
    }

    public ConnectionResponse get(URL url) {
        return sendGetRequest(url, null);
    }

    public ConnectionResponse get(URL url, List<NameValuePair> uploadParams) {
        return sendGetRequest(url, uploadParams);
    }

    private ConnectionResponse sendGetRequest(URL url, List<NameValuePair> params) {
        String urlString = constructUrlWithQueryParameters(url.toString(), params);
        // The log shows the base URL, not urlString with its query.
        logger.info("Sending get request to: " + url);

        String result = null;
        try {
            // getUrlContent catches its own I/O and runtime exceptions and returns null, so this
            // path can return SUCCESS with a null body; callers must check the body.
            result = ConnectionUtils.getUrlContent(urlString);
        } catch (RuntimeException e) {
            final String errorString = "Error retrieving data from: " + url;
            logger.error(errorString + ",", e);
            return new ConnectionResponse(null, ConnectionResponse.Status.FAILURE, errorString);
        }

        logger.info("Success retrieving data from: " + url);
        return new ConnectionResponse(result, ConnectionResponse.Status.SUCCESS, null);
    }

    private String constructUrlWithQueryParameters(String url, List<NameValuePair> params) {
        StringBuilder urlStringBuilder = new StringBuilder(url);
        // Null or empty params leave the URL unchanged; otherwise pairs a=1 and b="x y" give
        // "?a=1&b=x+y" under form encoding.
        if (params != null && !params.isEmpty()) {
            urlStringBuilder.append("?");
            urlStringBuilder.append(URLEncodedUtils.format(params, ENCODING));
        }
        return urlStringBuilder.toString();
    }

    public String getRestApiUrl() {
        return restApiUrl;
    }


}
