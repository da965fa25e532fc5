/*
 * Reads and writes files through java.io, using each id directly as a filesystem path with no base
 * folder, either absolute or relative to the process working directory. read drains openFileInput
 * into a byte array, and store writes the whole buffer through openFileOutput. Each of them closes
 * its stream in finally.
 */
package com.albedor.android.girders.core.io.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * {@link FileStorage} implementation that uses Jvm file API.
 */
public class FsFileStorage implements FileStorage {

    @Override
    public InputStream openFileInput(String filename) throws FileStorageException {
        try {
            return new FileInputStream(filename);
        } catch (IOException ex) {
            throw new FileStorageException(ex);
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
            IOUtils.closeQuietly(input);
        }
    }

    @Override
    public boolean exists(String fileId) throws FileStorageException {
        File file = getFile(fileId);
        // This is a plain path check and does not tell a file from a directory.
        return file.exists();
    }

    @Override
    public OutputStream openFileOutput(String filename) throws FileStorageException {
        try {
            return new FileOutputStream(getFile(filename));
        } catch (IOException ex) {
            throw new FileStorageException(ex);
        }
    }

    @Override
    public void store(String filename, byte[] bytes) throws FileStorageException {
        OutputStream output = null;
        try {
            // No parent folders are created here, so a caller writing into a new folder calls
            // createDirectories first; FileOutputStream truncates an existing file.
            output = openFileOutput(filename);
            IOUtils.write(bytes, output);
        } catch (IOException ex) {
            throw new FileStorageException(ex);
        } finally {
            IOUtils.closeQuietly(output);
        }
    }

    @Override
    public boolean delete(String fileId) throws FileStorageException {
        try {
            return getFile(fileId).delete();
        } catch (SecurityException ex) {
            new FileStorageException(ex);
        }
        return false;
    }

    @Override
    public boolean deleteRecursive(String fileId) throws FileStorageException {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean deleteRecursive(File fileOrDirectory) throws FileStorageException {
        throw new RuntimeException("Not supported yet");
    }

    @Override
    public void createDirectories(String filename) throws FileStorageException {
        // Only the parent of the given path is created, so "a/b/c.txt" yields folders a/b; a name
        // without a folder part has a null parent, and nothing is done.
        File dir = getFile(filename).getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
    }

    /**
     * @param filename filename
     * @return file
     */
    public File getFile(String filename) {
        // The name is wrapped unchanged, so paths resolve the same way here as with the String
        // constructor used in openFileInput.
        return new File(filename);
    }
}
