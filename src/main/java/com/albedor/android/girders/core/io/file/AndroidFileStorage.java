/*
 * Reads and writes files under the app's private files directory from GirdersApp, resolving every
 * id as a path relative to it. store prepares missing parent folders through createDirectories
 * before it opens the output stream, and read drains openFileInput. Both close their stream in
 * finally. deleteRecursive by id resolves the path and passes it to the File overload, which walks
 * the tree depth first.
 */
package com.albedor.android.girders.core.io.file;

import com.albedor.android.girders.core.GirdersApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * {@link FileStorage} implementation that is responsible for data storage in private Android
 * filesystem.
 */
public class AndroidFileStorage implements FileStorage {

    @Override
    public FileInputStream openFileInput(String filename) throws FileStorageException {
        try {
            return new FileInputStream(new File(GirdersApp.getInstance().getFilesDir(), filename));
        } catch (IOException e) {
            throw new FileStorageException(e);
        }
    }

    @Override
    public byte[] read(String fileId) throws FileStorageException {
        FileInputStream input = null;
        try {
            input = openFileInput(fileId);
            return IOUtils.toByteArray(input);
        } catch (IOException e) {
            throw new FileStorageException(e);
        } finally {
            IOUtils.closeQuietly(input);
        }
    }

    @Override
    public FileOutputStream openFileOutput(String filename) throws FileStorageException {
        try {
            return new FileOutputStream(new File(GirdersApp.getInstance().getFilesDir(), filename));
        } catch (IOException e) {
            throw new FileStorageException(e);
        }
    }

    @Override
    public void store(String filename, byte[] bytes) throws FileStorageException {
        FileOutputStream output = null;
        try {
            // Parent folders are prepared only when the target file is missing, because
            // FileOutputStream fails if a folder on the path does not exist.
            if (!exists(filename)) {
                createDirectories(filename);
            }

            output = openFileOutput(filename);
            output.write(bytes);
        } catch (IOException | RuntimeException e) {
            throw new FileStorageException(e);
        } finally {
            IOUtils.closeQuietly(output);
        }
    }

    @Override
    public boolean exists(String fileId) throws FileStorageException {
        try {
            File file = new File(GirdersApp.getInstance().getFilesDir(), fileId);
            return file.exists();
        } catch (RuntimeException e) {
            throw new FileStorageException(e);
        }
    }

    @Override
    public boolean delete(String fileId) throws FileStorageException {
        File file = new File(GirdersApp.getInstance().getFilesDir(), fileId);
        // Unlike the other methods, this reports failure with false rather than an exception;
        // File.delete also returns false for a non-empty directory.
        return file.delete();
    }

    @Override
    public boolean deleteRecursive(String fileId) throws FileStorageException {
        try {
            File file = new File(GirdersApp.getInstance().getFilesDir(), fileId);
            return deleteRecursive(file);
        } catch (IOException e) {
            throw new FileStorageException(e);
        }
    }

    @Override
    public boolean deleteRecursive(File fileOrDirectory) throws FileStorageException {
        try {
            boolean result = true;

            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    // The non-short-circuit & still deletes every remaining child after one fails,
                    // while result remembers that failure.
                    result = deleteRecursive(child) & result;
                }
            }

            // The directory itself goes last, once its children are gone, since a non-empty
            // directory cannot be removed.
            result = result & fileOrDirectory.delete();

            return result;
        } catch (IOException e) {
            throw new FileStorageException(e);
        }
    }

    @Override
    public void createDirectories(String filename) throws FileStorageException {
        try {
            File file = new File(GirdersApp.getInstance().getFilesDir(), filename);
            // Nothing is done when the file already exists or has no parent; otherwise a missing
            // parent chain is created, and an exception is thrown if mkdirs returns false or the
            // path is not a directory afterwards.
            File dir = file.exists() ? null : file.getParentFile();
            if (dir != null && !dir.exists() && (!dir.mkdirs() || !dir.isDirectory())) {
                throw new FileStorageException("Directory was not created.");
            }
        } catch (IOException e) {
            throw new FileStorageException(e);
        }
    }
}
