package com.albedor.android.girders.core.io.file;

/**
 * File storage that provides read and write access.
 */
public interface FileStorage extends ReadFileStorage, WriteFileStorage {
}
