/*
 * Copies one packaged asset into a file under the app's files directory, reporting progress
 * against a size supplied by the caller.
 */
package com.albedor.android.girders.core.concurrent.instruction_executor;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.albedor.android.girders.core.GirdersApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a single asset file to a target file in the files dir.
 */
public class CopyFromAssetsInstruction extends AbstractProgressInstruction {

    private static final long serialVersionUID = 3790719073161888513L;

    private final static String LOG_TAG = "CopyFromAssetsIn";
    /**
     * 16 KiB per read; with size 32768 and reads that fill the buffer, progress is published as 50
     * and then 100.
     */
    private final static int BUFFER = 16384;
    // expected file size (total size of file after copy)
    private int size;

    public CopyFromAssetsInstruction(String source, String target, int size) {
        super(source, target);
        this.size = size;
    }

    @Override
    public boolean execute(Context applicationContext) throws IOException {
        long time = System.currentTimeMillis();
        File filesDir = GirdersApp.getInstance().getFilesDir();
        File target = new File(filesDir, destination);
        File dir = target.getParentFile();
        // A missing parent directory that cannot be created ends the instruction with false,
        // before any stream is opened.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.e(LOG_TAG, "Can not create directories '" + target + "'");
                return false;
            }
        }
        InputStream is = GirdersApp.getInstance().getAssets().open(source, AssetManager.ACCESS_BUFFER);
        OutputStream os = new FileOutputStream(target);
        // copyWithProgress closes both streams in every case and throws IOException if the
        // executor has been stopped; a size of 0 keeps the published percent at 0.
        copyWithProgress(applicationContext, is, os, BUFFER, size);
        long interval = System.currentTimeMillis() - time;
        Log.v("TIME", "Copying from assets '" + source + "' took " + interval + " ms with buffer size " + BUFFER);
        return true;
    }

}
