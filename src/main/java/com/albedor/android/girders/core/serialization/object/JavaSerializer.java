/*
 * Converts objects to and from bytes with Java's built-in object streams, wrapping any runtime,
 * missing-class or I/O failure in ObjectSerializationException; AbstractSerializer's byte-array
 * methods delegate here.
 */
package com.albedor.android.girders.core.serialization.object;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Serializes java objects using the java serialization API. This implementation directly supports only java
 * serializable objects.
 */
public class JavaSerializer extends AbstractSerializer {

    @Override
    public Object read(final InputStream in) throws ObjectSerializationException {
        ObjectInputStream inputStream = null;
        Object readObject = null;
        try {
            inputStream = new ObjectInputStream(in);
            readObject = inputStream.readObject();
        } catch (RuntimeException | ClassNotFoundException | IOException exception) {
            // No object was read, so null is recorded as the serialized object.
            throw new ObjectSerializationException(exception, null);
        } finally {
            // Read closes the caller's stream as well as the wrapper; closeQuietly tolerates the
            // null left when the ObjectInputStream constructor fails.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(inputStream);
        }

        return readObject;
    }

    @Override
    public void store(final OutputStream out, final Object object) throws ObjectSerializationException {
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(out);
            objectOutputStream.writeObject(object);
        } catch (RuntimeException | IOException exception) {
            throw new ObjectSerializationException(exception, object);
        } finally {
            // Closing flushes buffered object data and also closes the caller's stream.
            IOUtils.closeQuietly(objectOutputStream);
        }
    }

}
