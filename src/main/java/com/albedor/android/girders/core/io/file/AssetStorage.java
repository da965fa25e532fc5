package com.albedor.android.girders.core.io.file;

/**
 * Read only storage of resources bundled into the app's package.
 */
public interface AssetStorage extends ReadFileStorage {
}
