/*
 * Streams the content at a URL into a private app file, using the caller-supplied total size as
 * the progress denominator.
 */
package com.evvaria.android.downloader;

import android.content.Context;
import android.util.Log;

import java.net.URL;

public class DownloadInstruction extends AbstractProgressInstruction {

    private static final int BUFFER = 8192;

    private static final long serialVersionUID = 9085513930627845004L;

    /**
     * Expected byte count used for progress; subclasses read it too.
     */
    protected int totalSize;

    public DownloadInstruction(String source, String destination, int totalSize) {
        super(source, destination);
        this.totalSize = totalSize;
    }

    @Override
    public boolean execute(Context context) throws Exception {
        long startTime;
        startTime = System.currentTimeMillis();

        URL url = new URL(source);
        Log.i("Download", "Downloading " + url.toString());
        // openFileOutput with mode 0 opens the file privately and overwrites it; it takes a plain
        // file name, not a path.
        copyWithProgress(context, url.openStream(), context.openFileOutput(destination, 0), BUFFER, totalSize);

        long endTime = System.currentTimeMillis() - startTime;
        Log.v("TIME", "Downloading '" + source + "' took " + endTime + " ms with buffer size " + BUFFER);

        return true;
    }
}
