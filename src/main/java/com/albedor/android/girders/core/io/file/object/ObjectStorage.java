package com.albedor.android.girders.core.io.file.object;

import java.util.Map;

/**
 * Represents general way for object persistence and retrieval.
 */
public interface ObjectStorage {

    /**
     * @param key object key
     * @return stored object
     * @throws ObjectStorageException if any error occurs
     */
    Object read(String key) throws ObjectStorageException;

    /**
     * @param key    key of stored object, the same key should be used later in read operation
     *               in order to retrieve stored object with this method
     * @param object to store
     * @throws ObjectStorageException if any error occurs
     */
    void store(String key, Object object) throws ObjectStorageException;

    /**
     * @param key object key
     * @throws ObjectStorageException if any error occurs
     */
    void delete(String key) throws ObjectStorageException;

    /**
     * @return previously stored objects or empty map if none have been stored yet
     * @throws ObjectStorageException if any error occurs
     */
    Map<String, Object> readAll() throws ObjectStorageException;

    /**
     * Overrides all previously stored
     *
     * @param objects objects map
     * @throws ObjectStorageException if any error occurs
     */
    void storeAll(Map<String, Object> objects) throws ObjectStorageException;

    /**
     * Must be called before data is written to storage.
     *
     * @param rawData data that will be written to storage
     * @return data used to be written to storage
     */
    byte[] processDataBeforeStore(byte[] rawData);

    /**
     * Must be called after data is read from storage.
     *
     * @param rawData data read from storage
     * @return data to be provided to caller as it was requested.
     */
    byte[] processDataAfterRead(byte[] rawData);
}
