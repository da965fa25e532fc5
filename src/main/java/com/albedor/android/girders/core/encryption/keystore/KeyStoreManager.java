/*
 * Creates, reads and serialises java.security.KeyStore objects of one type fixed at construction.
 * A store can be built empty and filled either with a single password-protected private key entry
 * or with trusted certificates. Stores can also be loaded from a stream or byte array and written
 * back out; the byte-array variants wrap the stream variants. Almost every failure is rewrapped as
 * KeyStoreException, and loadX509Certificate is a static helper for parsing certificate files.
 */
package com.albedor.android.girders.core.encryption.keystore;

import com.google.common.base.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * Keystore manager providing means to read and write keystores from and to byte arrays
 * and plain streams.
 *
 */
public class KeyStoreManager {

    /**
     * Passed to KeyStore.getInstance by every instance method, so an unknown type is only detected
     * on first use, not in the constructor.
     */
    private final String keyStoreType;

    /**
     * Create a new instance with given key store type
     *
     * @param keyStoreType key store type
     */
    public KeyStoreManager(String keyStoreType) {
        // Rejects null or "" up front with IllegalArgumentException; any other string is accepted.
        Preconditions.checkArgument(!StringUtils.isEmpty(keyStoreType), "No keystore type specified");
        this.keyStoreType = keyStoreType;
    }

    /**
     * Generate a new keystore given private key, certificate chain and
     * password.
     *
     * @param password  keystore password
     * @param alias     keystore alias
     * @param key       private key
     * @param chain     certificate chain
     * @return keystore instance
     * @throws KeyStoreException error during generation
     */
    public KeyStore generateKeystore(String password, String alias, PrivateKey key, Certificate[] chain) throws KeyStoreException {
        try {
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            char[] passwordChars = password.toCharArray();
            // Loading with a null stream creates an empty keystore; the same password chars then
            // also protect the private key entry, so the key and the store share one password.
            keyStore.load(null, passwordChars);
            // PrivateKeyEntry rejects a null or empty chain, and a null password already fails in
            // toCharArray; all of these surface as KeyStoreException.
            keyStore.setEntry(alias, new KeyStore.PrivateKeyEntry(key, chain), new KeyStore.PasswordProtection(passwordChars));
            return keyStore;
        } catch (Exception e) {
            throw new KeyStoreException("Error generating keystore", e);
        }
    }

    /**
     * Generates and returns a keystore instance from a list of certificates. The certificates are copied to the keystore.
     *
     * @param certificates list of certificates
     * @return a keystore containing the certificates
     * @throws KeyStoreException if the keystore cannot be generated or an entry cannot be added to the keystore
     */
    public KeyStore generateKeystore(Certificate[] certificates) throws KeyStoreException {
        try {
            // create an empty keystore instance
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // initialize it
            keyStore.load(null, null);
            // copy all the certificates provided to the keystore one by one with a numeric alias
            int i = 0;
            // Aliases are the running index as text, so three certificates get "0", "1" and "2".
            // Duplicates are stored twice under different aliases, and an empty array gives an
            // empty store.
            for (Certificate certificate : certificates) {
                // Trusted certificate entries carry no protection parameter, hence null.
                keyStore.setEntry(String.valueOf(i), new KeyStore.TrustedCertificateEntry(certificate), null);
                i++;
            }

            return keyStore;
        } catch (Exception e) {
            throw new KeyStoreException("Error generating keystore", e);
        }
    }

    /**
     * Create a keystore from byte array, password protected
     *
     * @param keyStoreData byte representation of keystore
     * @param password     keystore password
     * @return keystore
     * @throws KeyStoreException any error that occurs during retrieval, e.g. wrong password
     */
    public KeyStore readKeystore(byte[] keyStoreData, String password) throws KeyStoreException {
        // A null array fails in the ByteArrayInputStream constructor, outside any try, so it is
        // not converted to KeyStoreException.
        ByteArrayInputStream in = new ByteArrayInputStream(keyStoreData);
        return readKeystore(in, password);
    }

    /**
     * Create a keystore from an input stream, password protected. Caller is responsible to close the stream.
     *
     * @param in       input stream, established
     * @param password keystore password
     * @return keystore
     * @throws KeyStoreException any error that occurs during retrieval, e.g. wrong password
     */
    public KeyStore readKeystore(InputStream in, String password) throws KeyStoreException {
        KeyStore keyStore;
        try {
            // instantiate and load with input stream and given password
            keyStore = KeyStore.getInstance(keyStoreType);
            // A null stream makes load create an empty store. A wrong password or damaged data
            // makes load throw, and a null password throws in toCharArray; both are rewrapped
            // below.
            keyStore.load(in, password.toCharArray());
        } catch (Exception e) {
            throw new KeyStoreException("Error generating keystore", e);
        }

        return keyStore;
    }

    /**
     * Write keystore to byte array, password protected.
     *
     * @param keyStore keystore to write
     * @param password password
     * @return password protected byte array representing the given keystore
     * @throws KeyStoreException any error that occurs during serialisation
     */
    public byte[] writeKeystore(KeyStore keyStore, String password) throws KeyStoreException {
        // Collects the serialised store in memory; closing a ByteArrayOutputStream is unnecessary,
        // so the stream is simply converted to bytes afterwards.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeKeystore(out, keyStore, password);
        return out.toByteArray();
    }

    /**
     * Write keystore to byte output stream, password protected. Caller is responsible for closing the given stream.
     *
     * @param out      output stream where keystore should be written to
     * @param keyStore keystore to write
     * @param password password
     * @throws KeyStoreException any error that occurs during serialisation
     */
    public void writeKeystore(OutputStream out, KeyStore keyStore, String password) throws KeyStoreException {
        try {
            // store throws if the keystore was never loaded, for instance one from
            // KeyStore.getInstance without load; that also becomes KeyStoreException.
            keyStore.store(out, password.toCharArray());
        } catch (Exception e) {
            throw new KeyStoreException("Error serializing keystore", e);
        }
    }

    /**
     * Helper method to load a certificate
     *
     * @param in input stream to load certificate from
     * @return certificate
     * @throws IOException                  IO error occured
     * @throws CertificateException         wrong certificate format
     * @throws java.security.KeyStoreException keystore error
     */
    public static Certificate loadX509Certificate(InputStream in)
            throws IOException, CertificateException, KeyStoreException {
        try {
            // Reads one certificate from the stream without closing it; every failure, whatever
            // its type, is rethrown as CertificateException.
            return CertificateFactory.getInstance("X.509").generateCertificate(in);
        } catch (Exception e) {
            throw new CertificateException("Error reading certificate", e);
        }
    }

}
