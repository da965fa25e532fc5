/*
 * Reads resources found through this class's class loader by turning the resource URL into a
 * java.io.File. openFileInput, read and exists therefore all depend on getFile finding a URL whose
 * path names a file on disk.
 */
package com.albedor.android.girders.core.io.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Read only storage of resources on the classpath.
 */
public class ClasspathResourcesStorage implements ReadFileStorage {

    @Override
    public InputStream openFileInput(String filename) throws FileStorageException {
        File file = getFile(filename);
        // getFile returns null when the class loader has no such resource, and that case is
        // reported here as not found.
        if (file == null) {
            throw new FileStorageException("Classpath resource not found: " + filename);
        }
        try {
            return new FileInputStream(file);
        } catch (IOException ex) {
            throw new FileStorageException(
                    "Error reading classpath resource: " + filename + " (" + file.getAbsoluteFile().toString() + ")");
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
        // A found URL does not guarantee a readable file path, so the File is also checked on
        // disk.
        return file != null && file.exists();
    }

    /**
     * @param fileId file id
     * @return correspondent file, or null if there is no such resource
     */
    public File getFile(String fileId) {
        ClassLoader classLoader = getClass().getClassLoader();
        URL url = classLoader.getResource(fileId);
        if (url == null) {
            return null;
        }
        // url.getFile() is the path part of the URL, used here directly as a filesystem path.
        return new File(url.getFile());
    }
}
