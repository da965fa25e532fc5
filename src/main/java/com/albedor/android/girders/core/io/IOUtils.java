package com.albedor.android.girders.core.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>IOUtils</code> contains utility methods for reading and writing input and output streams.
 */
public final class IOUtils {

    private static final Logger logger = LoggerFactory.getLogger(IOUtils.class);

    private static final int DEFAULT_BUFFER_SIZE = 4096;

    private IOUtils() {
    }

    /**
     * Reads an input stream and converts it to a string with default buffer size.
     *
     * @param is the input stream
     * @param contentCharSet the character set to use
     * @return the string with stream contents
     * @throws IOException on io errors
     */
    public static String readString(final InputStream is, final String contentCharSet) throws IOException {
        return readString(is, contentCharSet, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Reads an input stream and converts it to a string.
     *
     * @param is the input stream
     * @param contentCharSet the character set to use
     * @param bufferSize default buffer size
     * @return the string with stream contents
     * @throws IOException on io errors
     */
    public static String readString(final InputStream is, final String contentCharSet, final int bufferSize) throws IOException {
        StringWriter stringWriter = new StringWriter();
        InputStreamReader reader;
        if (contentCharSet == null) {
            reader = new InputStreamReader(is, "UTF-8");
        } else {
            reader = new InputStreamReader(is, contentCharSet);
        }
        try {
            org.apache.commons.io.IOUtils.copy(reader, stringWriter);
        } catch (IOException ex) {
            throw ex;
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(reader);
        }
        return stringWriter.toString();
    }

    /**
     * Write a string to an output stream.
     *
     * @param string the value to write
     * @param contentCharSet the character set to use
     * @param os the output stream
     * @throws IOException on io errors
     */
    public static void writeString(final String string, final String contentCharSet, final OutputStream os) throws IOException {
        if (string != null) {
            os.write(string.getBytes(contentCharSet));
        }
        org.apache.commons.io.IOUtils.closeQuietly(os);

    }

    /**
     * Reads from an input stream and produces an output byte array.
     *
     * @param is the input stream
     * @return the output byte array
     * @throws IOException on io errors
     */
    public static byte[] readByteArray(final InputStream is) throws IOException {
        return readByteArray(is, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Reads from an input stream and produces an output byte array.
     *
     * @param is the input stream
     * @param bufferSize default buffer size
     * @return the output byte array
     * @throws IOException on io errors
     */
    public static byte[] readByteArray(final InputStream is, final int bufferSize) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        copy(is, baos, bufferSize);
        org.apache.commons.io.IOUtils.closeQuietly(baos);
        return baos.toByteArray();
    }

    /**
     * Writes a bytearray to an output stream.
     *
     * @param bytes the byte array to write
     * @param os the output stream
     * @throws IOException on io error
     */
    public static void writeByteArray(final byte[] bytes, final OutputStream os) throws IOException {
        writeByteArray(bytes, os, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Writes a byte array to an output stream.
     *
     * @param bytes the bytes to write
     * @param os the output stream
     * @param bufferSize default buffer size
     * @throws IOException on io error
     */
    public static void writeByteArray(final byte[] bytes, final OutputStream os, final int bufferSize) throws IOException {
        final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        copy(bais, os, bufferSize);
        org.apache.commons.io.IOUtils.closeQuietly(os);
    }

    /**
     * Copy data from an input stream to an output stream.
     *
     * @param is the input stream
     * @param os the output stream
     * @throws IOException in case of io error
     */
    public static void copy(final InputStream is, final OutputStream os) throws IOException {
        org.apache.commons.io.IOUtils.copyLarge(is, os);
    }

    /**
     * Copy data from an input stream to an output stream.
     *
     * @param is the input stream
     * @param os the output stream
     * @param bufferSize default buffer size
     * @throws IOException in case of io error
     */
    public static void copy(final InputStream is, final OutputStream os, final int bufferSize) throws IOException {
        org.apache.commons.io.IOUtils.copyLarge(is, os, new byte[bufferSize]);
    }

    /**
     * Closes the given stream, if any, ignoring errors.
     *
     * @param closeable the stream to close, may be null
     */
    public static void close(final Closeable closeable) {
        org.apache.commons.io.IOUtils.closeQuietly(closeable);
    }
}
