package com.albedor.android.girders.core.io.file;

import java.io.File;
import java.io.OutputStream;

/**
 * Write only storage of file resources.
 */
public interface WriteFileStorage {

    /**
     * @param fileId file identifier, the filename expected by output stream
     * @return not buffered file output stream
     * @throws FileStorageException if any error occurs
     */
    OutputStream openFileOutput(String fileId) throws FileStorageException;

    /**
     * @param fileId file identifier
     * @param buffer data that are to be written to output stream
     * @throws FileStorageException if any error occurs
     */
    void store(String fileId, byte[] buffer) throws FileStorageException;

    /**
     * Deletes a file with a given identifier.
     *
     * @param  fileId file identifier
     * @return        true if the file was deleted
     * @throws FileStorageException if any error occurs
     */
    boolean delete(String fileId) throws FileStorageException;

    /**
     * Removes file or directory and all it's content.
     *
     * @param  fileId file or directory identifier
     * @return        true if the file or directory was removed
     * @throws FileStorageException if any error occurs
     */
    boolean deleteRecursive(String fileId) throws FileStorageException;

    /**
     * Removes file or directory and all it's content.
     *
     * @param fileOrDirectory the file or directory to remove
     * @return                true if the whole operation was successful
     * @throws FileStorageException if any error occurs
     */
    boolean deleteRecursive(File fileOrDirectory) throws FileStorageException;

    /**
     * Creates directories tree for the given filename.
     *
     * @param  filename the filename to create directories for
     * @throws FileStorageException if any error occurs
     */
    void createDirectories(String filename) throws FileStorageException;
}
