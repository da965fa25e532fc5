/*
 * Reads keystores and builds trust stores from files opened through a ReadFileStorage, which is an
 * AndroidAssetStorage by default. loadKeystore streams one keystore file into
 * KeyStoreManager.readKeystore. loadTrustStore parses each certificate path as X.509 and packs the
 * results into a fresh keystore of the platform default type. Checked failures on either path are
 * rethrown as unchecked RuntimeException, as the KeystoreLoader contract asks.
 */
package com.albedor.android.girders.core.encryption;

import com.albedor.android.girders.core.GirdersApp;
import com.albedor.android.girders.core.encryption.keystore.KeyStoreManager;
import com.albedor.android.girders.core.encryption.keystore.KeystoreLoader;
import com.albedor.android.girders.core.io.file.AndroidAssetStorage;
import com.albedor.android.girders.core.io.file.ReadFileStorage;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Loads a keystore from an Android app.
 *
 */
public class AndroidKeystoreLoader implements KeystoreLoader {

    /**
     * Source of every file opened by both load methods; the paths given to them are resolved
     * against it.
     */
    private final ReadFileStorage storage;

    /**
     * Default constructor using {@link AndroidAssetStorage} as file storage
     */
    public AndroidKeystoreLoader() {
        this(new AndroidAssetStorage());
    }

    /**
     * Constructor setting the file storage to use. This should point to the place where certificates are stored,
     * <i>eg</i>, the asset folder.
     *
     * @param storage Read-File-Storage
     */
    public AndroidKeystoreLoader(ReadFileStorage storage) {
        this.storage = storage;
    }

    @Override
    public KeyStore loadKeystore(String keyStoreType, String keyStoreSource, String password) {
        // if there is no filename to be loaded, we cannot return a valid keystore now
        if (StringUtils.isEmpty(keyStoreSource)) {
            // StringUtils.isEmpty treats both null and "" as empty, so either one yields null
            // rather than an exception.
            return null;
        }

        try {
            // open a streamed input to the app assets
            GirdersApp.getInstance().getAssets();
            InputStream inputStream = storage.openFileInput(keyStoreSource);
            // read the keystore from the input stream
            return new KeyStoreManager(keyStoreType).readKeystore(inputStream, password);
        } catch (KeyStoreException | IOException e) {
            // Only KeyStoreException and IOException are wrapped here; an empty keyStoreType fails
            // in the KeyStoreManager constructor with IllegalArgumentException, which passes
            // through unwrapped.
            throw new RuntimeException("Error loading keystore", e);
        }
    }

    @Override
    public KeyStore loadTrustStore(String[] crtFilePaths) {
        // load the certificates from the given paths
        List<Certificate> certificates = new ArrayList<>(crtFilePaths.length);
        // Paths are read in array order, and the first unreadable or malformed file aborts the
        // whole load; the resulting aliases are "0", "1", ... in that same order.
        for (String certPath : crtFilePaths) {
            try {
                certificates.add(KeyStoreManager.loadX509Certificate(storage.openFileInput(certPath)));
            } catch (KeyStoreException | IOException | CertificateException e) {
                throw new RuntimeException(e);
            }
        }

        // create the keystore containing the certificates
        // use the default keystore type
        Certificate[] certificatesArr = certificates.toArray(new Certificate[certificates.size()]);
        try {
            return new KeyStoreManager(KeyStore.getDefaultType()).generateKeystore(certificatesArr);
        } catch (KeyStoreException e) {
            throw new RuntimeException(e);
        }
    }

}
