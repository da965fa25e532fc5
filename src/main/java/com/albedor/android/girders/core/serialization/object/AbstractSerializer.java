package com.albedor.android.girders.core.serialization.object;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Base implementation of Serializer interface.
 * 
 */
public abstract class AbstractSerializer implements Serializer {

    private int bufferSize = 2048;

    /**
     * Constructor.
     * 
     * Use default buffer size of 2048.
     * 
     */
    public AbstractSerializer() {
        // nothing to do here
    }

    /**
     * Constructor.
     * 
     * Supply buffer size for internal 
     * ByteArrayOutputStream.
     * 
     * @param bufferSize Buffer size
     */
    public AbstractSerializer(final int bufferSize) {
        this.bufferSize = bufferSize;
    }

    @Override
    public Object read(final byte[] data) throws ObjectSerializationException {
        InputStream input = new ByteArrayInputStream(data);
        return this.read(input);
    }

    @Override
    public byte[] store(final Object object) throws ObjectSerializationException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(bufferSize);
        this.store(outputStream, object);
        return outputStream.toByteArray();
    }

    /**
     * Get buffer size used for internal ByteArrayOutputStream.
     * 
     * @return Buffer size
     */
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * Set buffer size used for internal ByteArrayOutputStream.
     * 
     * @param bufferSize
     *            New buffer size
     */
    public void setBufferSize(final int bufferSize) {
        this.bufferSize = bufferSize;
    }

}
