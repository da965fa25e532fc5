/*
 * Checks device connectivity, chooses a user-facing error message from it, and fetches a URL's
 * body as a string. getNoConnectionMessage combines the airplane-mode setting with hasConnection
 * to pick one of three string resources. getUrlContent opens a URLConnection with fixed timeouts,
 * decodes the stream and logs any failure before returning null.
 */
package com.evvaria.android.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.albedor.android.girders.core.io.IOUtils;
import com.evvaria.android.App;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class ConnectionUtils {
    private static final String LOG_TAG = "ConnectionUtils";

    private ConnectionUtils() {
    }

    public static String getNoConnectionMessage() {
        // Airplane mode takes priority; when a connection exists, the failure is reported as a
        // generic error rather than as a missing connection.
        if (isAirplaneModeOn()) {
            return App.getInstance().getString(com.evvaria.android.R.string.no_connection_flight_mode);
        } else if (hasConnection()) {
            return App.getInstance().getString(com.evvaria.android.R.string.error);
        } else {
            return App.getInstance().getString(com.evvaria.android.R.string.no_connection);
        }
    }

    public static boolean hasConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi and mobile are checked by type first, and the active network then covers any other
        // transport.
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.isConnected()) {
            return true;
        }
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.isConnected()) {
            return true;
        }
        wifiInfo = connectivityManager.getActiveNetworkInfo();
        return wifiInfo != null && wifiInfo.isConnected();
    }

    private static boolean isAirplaneModeOn() {
        // Reads the system setting, treating an absent value as 0, which means off.
        return Settings.System.getInt(App.getInstance().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static String getUrlContent(String urlString) {
        String result = null;
        InputStream is = null;
        try {
            Log.i(LOG_TAG, "Get " + urlString);
            URL url = new URL(urlString);

            URLConnection connection = url.openConnection();
            connection.setRequestProperty("Accept", "*/*");
            // Timeouts are in milliseconds: 5 s to connect and 15 s for each blocking read.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(15000);

            is = connection.getInputStream();
            // The Content-Encoding header value, when present, is passed as the charset name;
            // otherwise CoreConstants.CHARSET is used.
            String encoding = connection.getContentEncoding();
            result = IOUtils.readString(is, encoding != null ? encoding : CoreConstants.CHARSET);
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Error getting data from url '" + urlString + "'", e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error getting data from url '" + urlString + "'", e);
        } finally {
            // Runs on success and on failure; is is still null when the failure came before the
            // stream was obtained.
            IOUtils.close(is);
        }
        // null means the request or decoding failed; checked and runtime exceptions never reach
        // the caller.
        return result;
    }
}
