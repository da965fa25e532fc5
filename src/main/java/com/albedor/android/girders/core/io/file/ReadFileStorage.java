package com.albedor.android.girders.core.io.file;

import java.io.InputStream;

/**
 * Read only storage of file resources. The general assumption is that file id is a hierarchical path
 * trough directory structure with file id representing file name at that last level in path, for example
 * db/example.gzip means example.gzip file in db directory at first level in available path directory.
 * Some implementation of the interface might use standard directory separators like '/' is some more
 * esoteric, it's responsibility to explicitly state the exact format of the filesystem structure
 * expected by the storage implementation.
 */
public interface ReadFileStorage {

    /**
     * @param fileId file identifier, the filename expected by input stream
     * @return not buffered file input stream
     * @throws FileStorageException if any error occurs
     */
    InputStream openFileInput(String fileId) throws FileStorageException;

    /**
     * @param fileId file identifier
     * @return file data
     * @throws FileStorageException if any error occurs
     */
    byte[] read(String fileId) throws FileStorageException;

    /**
     * @param fileId file identifier
     * @return true if file with given id exists, false otherwise
     * @throws FileStorageException if any error occurs
     */
    boolean exists(String fileId) throws FileStorageException;
}
