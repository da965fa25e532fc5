package com.albedor.android.girders.core.serialization.object;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Simple interface to read/write objects from and to different types of stream resources.
 * 
 * 
 */
public interface Serializer {

    /**
     * Reads an object from a byte stream.
     * 
     * @param in
     *            stream to read from
     * @return the object read from the stream
     * @throws ObjectSerializationException
     *             exception that happened during Serialization, contains the processed object
     */
    public Object read(InputStream in) throws ObjectSerializationException;

    /**
     * Reads an object from a byte array.

     * @param data
     *            byte array to read from
     * @return the object read from the byte array
     * @throws ObjectSerializationException
     *             exception that happened during Serialization, contains the processed object
     */
    public Object read(byte[] data) throws ObjectSerializationException;

    /**
     * Writes object to stream.
     * 
     * @param out
     *            Stream to write to
     * @param object
     *            Object to write
     * @throws ObjectSerializationException
     *             exception that happened during Serialization, contains the processed object
     */
    public void store(OutputStream out, Object object) throws ObjectSerializationException;

    /**
     * Writes object to byte array.
     * 
     * @param object
     *            Object to write
     * @return byte[] Bytes of the serialized object
     * @throws ObjectSerializationException
     *             exception that happened during Serialization, contains the processed object
     */
    public byte[] store(Object object) throws ObjectSerializationException;
}
