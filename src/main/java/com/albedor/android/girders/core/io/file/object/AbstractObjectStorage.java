/*
 * Keeps a whole map of keyed objects in a single file of a FileStorage. readAll reads the bytes,
 * passes them through processDataAfterRead and deserializes the map, and storeAll does the
 * reverse. read, store and delete each load the full map; store and delete then change one entry
 * and write everything back. The two process hooks return data unchanged here and are where
 * subclasses add steps such as encryption.
 */
package com.albedor.android.girders.core.io.file.object;

import com.albedor.android.girders.core.io.file.FileStorage;
import com.albedor.android.girders.core.io.file.FileStorageException;
import com.albedor.android.girders.core.serialization.object.JavaSerializer;
import com.albedor.android.girders.core.serialization.object.ObjectSerializationException;
import com.albedor.android.girders.core.serialization.object.Serializer;

import java.util.HashMap;
import java.util.Map;

/**
 * An {@link ObjectStorage} implementation that provides general persistence.
 */
public class AbstractObjectStorage implements ObjectStorage {

    private final String filename;
    private final FileStorage fileStorage;
    private final Serializer serializer;

    /**
     * Creates storage with java serialization.
     *
     * @param filename      filename
     * @param fileStorage   file storage
     */
    public AbstractObjectStorage(String filename, FileStorage fileStorage) {
        this(filename, fileStorage, new JavaSerializer());
    }

    /**
     * @param filename      filename
     * @param fileStorage   file storage
     * @param serializer    used when data is written to file storage
     */
    public AbstractObjectStorage(String filename, FileStorage fileStorage, Serializer serializer) {
        this.filename = filename;
        this.fileStorage = fileStorage;
        this.serializer = serializer;
    }

    @Override
    public Object read(String key) throws ObjectStorageException {
        Map<String, Object> allObjects = readAll();

        // This guards against the serializer yielding null; a missing file already gives an empty
        // map.
        if (allObjects != null) {
            return allObjects.get(key);
        }
        return null;
    }

    @Override
    public void store(String key, Object value) throws ObjectStorageException {
        Map<String, Object> allObjects = readAll();
        // Each call rewrites the whole file, so its cost grows with the size of the whole map, not
        // of one value.
        allObjects.put(key, value);
        storeAll(allObjects);
    }

    @Override
    public void delete(String key) throws ObjectStorageException {
        Map<String, Object> allObjects = readAll();
        allObjects.remove(key);
        storeAll(allObjects);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> readAll() throws ObjectStorageException {
        Map<String, Object> all;
        try {
            // A missing file counts as an empty store, which lets store and delete work before
            // anything has been written.
            if (!fileStorage.exists(filename)) {
                return new HashMap<>();
            }
            byte[] data = fileStorage.read(filename);
            // The hook runs before deserializing so it can undo what processDataBeforeStore did on
            // write; the two steps must stay in mirrored order.
            data = processDataAfterRead(data);
            all = (Map<String, Object>) serializer.read(data);
            return all;
        } catch (RuntimeException | ObjectSerializationException | FileStorageException e) {
            throw new ObjectStorageException(e);
        }
    }

    @Override
    public void storeAll(Map<String, Object> all) throws ObjectStorageException {
        byte[] bytes;
        try {
            bytes = serializer.store(all);
            // The bytes are transformed after serializing and before writing, which is the reverse
            // of the order used in readAll.
            bytes = processDataBeforeStore(bytes);
            fileStorage.store(filename, bytes);
        } catch (RuntimeException | ObjectSerializationException | FileStorageException e) {
            throw new ObjectStorageException(e);
        }
    }

    @Override
    public byte[] processDataAfterRead(byte[] data) {
        // no default logic, left to subclasses.
        return data;
    }

    @Override
    public byte[] processDataBeforeStore(byte[] data) {
        // no default logic, left to subclasses.
        return data;
    }
}
