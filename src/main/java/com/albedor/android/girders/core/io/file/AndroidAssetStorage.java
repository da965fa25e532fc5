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
        try {
            return IOUtils.toByteArray(openFileInput(fileId));
        } catch (IOException e) {
            throw new FileStorageException(e);
        }
    }

    @Override
    public boolean exists(String fileId) throws FileStorageException {
        AssetManager assets = GirdersApp.getInstance().getAssets();
        try {
            return Arrays.asList(assets.list("")).contains(fileId);
        } catch (IOException e) {
            throw new FileStorageException(e);
        }
    }
}
