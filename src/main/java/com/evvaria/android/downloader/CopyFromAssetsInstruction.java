/*
 * Copies a bundled asset into the app's files directory under the destination path, reporting
 * progress against the caller-supplied total size. It reuses the download class's total size field
 * but replaces the network read with an asset read.
 */
package com.evvaria.android.downloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.evvaria.android.App;

import java.io.File;
import java.io.FileOutputStream;

public class CopyFromAssetsInstruction extends DownloadInstruction {

    private static final long serialVersionUID = 3790719073161888513L;

    private static final String LOG_TAG = "CopyFromAsset";
    private static final int BUFFER = 16384;

    public CopyFromAssetsInstruction(String source, String destination, int totalSize) {
        super(source, destination, totalSize);
    }

    @Override
    public boolean execute(Context context) throws Exception {
        File storageDir;
        long startTime;
        startTime = System.currentTimeMillis();

        storageDir = App.getInstance().getFilesDir();
        File destinationFile = new File(storageDir, destination);
        File parentDir = destinationFile.getParentFile();

        // Missing parent directories are created first; if that fails the instruction reports
        // failure by returning false instead of throwing.
        if (!parentDir.exists()) {
            if (!parentDir.mkdirs()) {
                Log.e(LOG_TAG, "Can not create directories '" + destinationFile + "'");
                return false;
            }
        }

        // Both streams are closed by copyWithProgress, including when it throws.
        copyWithProgress(context, App.getInstance().getAssets().open(source, AssetManager.ACCESS_BUFFER), new FileOutputStream(destinationFile), BUFFER, totalSize);

        long endTime = System.currentTimeMillis() - startTime;
        Log.v("TIME", "Copying from assets '" + source + "' took " + endTime + " ms with buffer size " + BUFFER);

        return true;
    }

}
