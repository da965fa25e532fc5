package com.albedor.android.girders.core.encryption.keystore;

import java.security.KeyStore;

/**
 * Loader to retrieve key-store objects.
 *
 */
public interface KeystoreLoader {

    /**
     * Open the key store file and load the contents. May return <code>null</code>
     * if no keystore source is given.
     * <p/>
     * If the specified path does not exist or there are read problems, it should throw a
     * {@link RuntimeException}.
     *
     * @param keyStoreType    type of keystore, <i>eg,</i> PKCS12
     * @param keyStoreSource  path to the keystore
     * @param keyStorePassword keystore password
     * @return loaded keystore or <code>null</code> if no keystore filename is provided
     */
    KeyStore loadKeystore(String keyStoreType, String keyStoreSource, String keyStorePassword);

    /**
     * Open the list of certificate files and load the contents.
     * <p/>
     * If the specified path does not exist or there are read problems, it should throw a
     * {@link RuntimeException}.
     *
     * @param certificateSources  array of path to the certificate files
     * @return keystore with trusted certificates
     */
    KeyStore loadTrustStore(String[] certificateSources);

}
