/*
 * Reads files bundled as Android assets through the AssetManager of the GirdersApp singleton,
 * which is looked up again on each call. read drains the stream from openFileInput into a byte
 * array. exists lists the parent folder instead of opening the file, and IOExceptions are wrapped
 * in FileStorageException.
 */
package com.albedor.android.girders.core.io.file;

import android.content.res.AssetManager;

import com.albedor.android.girders.core.GirdersApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;

/**
 * {@link ReadFileStorage} implementation that is responsible for data retrieval from Android assets.
 */
public class AndroidAssetStorage  implements AssetStorage {

    @Override
    public InputStream openFileInput(String filename) throws FileStorageException {
        try {
            return GirdersApp.getInstance().getAssets().open(filename);
        } catch (IOException e) {
            throw new FileStorageException(e);
        }
    }

    @Override
    public byte[] read(String fileId) throws FileStorageException {
        InputStream input = null;
        try {
            input = openFileInput(fileId);
            return IOUtils.toByteArray(input);
        } catch (IOException e) {
            throw new FileStorageException(e);
        } finally {
            // This runs even when openFileInput threw, so input can still be null here.
            IOUtils.closeQuietly(input);
        }
    }

    @Override
    public boolean exists(String fileId) throws FileStorageException {
        AssetManager assets = GirdersApp.getInstance().getAssets();
        try {
            int slash = fileId.lastIndexOf('/');
            // The id is split at its last slash: for "db/example.gzip" slash is 2, so folder "db"
            // is listed and "example.gzip" is looked up; for "a.txt" slash is -1, so the asset
            // root "" is listed and substring(0) keeps the whole name.
            return Arrays.asList(assets.list(slash < 0 ? "" : fileId.substring(0, slash))).contains(fileId.substring(slash + 1));
        } catch (IOException e) {
            throw new FileStorageException(e);
        }
    }
}
