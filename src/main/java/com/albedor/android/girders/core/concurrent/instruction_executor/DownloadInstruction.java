/*
 * Downloads the URL given as source into a file under the app's files directory, streaming it
 * through the shared progress copy. execute connects, opens the body, lets the server's
 * Content-Length replace the expected size, then copies. The connection passes between the
 * protected steps as an Object cast back to URLConnection, so an override of getConnection must
 * keep that cast valid or override the other steps too.
 */
package com.albedor.android.girders.core.concurrent.instruction_executor;

import android.content.Context;
import android.util.Log;

import com.albedor.android.girders.core.network.http.HttpConfiguration;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;

public class DownloadInstruction extends AbstractProgressInstruction {

    private static final int BUFFER = 8192;

    private static final long serialVersionUID = 9085513930627845004L;
    /**
     * Starts as the caller's estimate and may be replaced from the response header before copying
     * begins.
     */
    private int totalSize;
    private HttpConfiguration.AuthCredentials httpAuthCredentials;

    /**
     * Creates the instruction for download.
     *
     * @param url  The download file url.
     * @param file The target local file name.
     * @param size The expected download size.
     */
    public DownloadInstruction(String url, String file, int size) {
        super(url, file);
        totalSize = size;
    }

    @Override
    public boolean execute(Context applicationContext) throws IOException {
        long time = System.currentTimeMillis();
        Object con = getConnection();
        InputStream is = getContent(con);
        // Runs before the copy because copyWithProgress receives totalSize as an argument; a later
        // update would not change the progress.
        readResponseHeaders(con);
        OutputStream os = new FileOutputStream(getDestinationFile());
        copyWithProgress(applicationContext, is, os, BUFFER, totalSize);
        long interval = System.currentTimeMillis() - time;
        Log.v("TIME", "Downloading '" + source + "' took " + interval + " ms with buffer size " + BUFFER);
        return true;
    }

    protected InputStream getContent(Object con) throws IOException {
        return ((URLConnection) con).getInputStream();
    }

    protected Object getConnection() throws IOException {
        final URL url = new URL(source);
        Log.i("Download", "Downloading " + url.toString());

        if (null != httpAuthCredentials) {
            // setDefault replaces the process-wide authenticator, so it stays installed for other
            // connections after this download.
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    // the credentials are for the host of the download only, not for one it redirects to
                    if (!url.getHost().equalsIgnoreCase(getRequestingHost())) {
                        return null;
                    }
                    return new PasswordAuthentication(httpAuthCredentials.getUsername(), httpAuthCredentials.getPassword().toCharArray());
                }
            });
        }
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        // Disables cached responses so that each run fetches the body from the server.
        con.setUseCaches(false);
        con.connect();
        return con;
    }

    protected void readResponseHeaders(Object con) {
        int size = ((URLConnection) con).getContentLength();
        // getContentLength returns -1 when the header is absent or exceeds the int range; the
        // earlier size then stays, so a constructor size of 5000 with no header keeps 5000.
        if (size >= 0) {
            totalSize = size;
        }
    }

    public HttpConfiguration.AuthCredentials getHttpAuthCredentials() {
        return httpAuthCredentials;
    }

    public void setHttpAuthCredentials(HttpConfiguration.AuthCredentials httpAuthCredentials) {
        this.httpAuthCredentials = httpAuthCredentials;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }
}
