/*
 * Extends the HTTP client with an HTTPS scheme whose TLS socket factory uses an optional
 * client-certificate keystore and an optional trust store, both loaded through a KeystoreLoader as
 * the HttpConfiguration directs. The public constructors chain down to the base constructor: the
 * keystore and its password are loaded first, then the trust store. The base constructor then
 * calls the overridden createSchemeRegistry, which builds the SSLSocketFactory from them.
 * Subclasses can change the factory or the hostname verifier by overriding createSslSocketFactory
 * or createHostnameVerifier.
 */
package com.albedor.android.girders.core.network.http;

import ch.boye.httpclientandroidlib.conn.scheme.PlainSocketFactory;
import ch.boye.httpclientandroidlib.conn.scheme.Scheme;
import ch.boye.httpclientandroidlib.conn.scheme.SchemeRegistry;
import ch.boye.httpclientandroidlib.conn.ssl.SSLSocketFactory;
import ch.boye.httpclientandroidlib.conn.ssl.TrustStrategy;
import ch.boye.httpclientandroidlib.conn.ssl.X509HostnameVerifier;

import com.albedor.android.girders.core.encryption.AndroidKeystoreLoader;
import com.albedor.android.girders.core.encryption.keystore.KeystoreLoader;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.commons.lang3.StringUtils;

/**
 * Extension of {@link ApacheClientHTTP} to make use of https
 * 
 */
public class ApacheClientHTTPS extends ApacheClientHTTP {

    /**
     * Carries the keystore and its password out of one static call, because a this(...) call must
     * come first in a constructor and cannot compute two values in separate statements beforehand.
     */
    private static final class KeyStoreAndPassword {

        private final KeyStore keystore;

        private final String password;

        /**
         * Initializes the receiver.
         * 
         * @param keystore
         * @param password
         */
        public KeyStoreAndPassword(KeyStore keystore, String password) {
            super();
            this.keystore = keystore;
            this.password = password;
        }

    }

    public ApacheClientHTTPS(final HttpConfiguration httpConfiguration) {
        // Stores are loaded with AndroidKeystoreLoader when no loader is given.
        this(httpConfiguration, new AndroidKeystoreLoader());
    }

    public ApacheClientHTTPS(final HttpConfiguration httpConfiguration,
            KeystoreLoader keystoreLoader) {
        // getKeystore returns null when client certificates are disabled; the next constructor
        // turns that into a null keystore and a null password.
        this(httpConfiguration, keystoreLoader, getKeystore(httpConfiguration, keystoreLoader));
    }

    private ApacheClientHTTPS(final HttpConfiguration httpConfiguration,
            KeystoreLoader keystoreLoader, KeyStoreAndPassword keystoreAndPassword) {
        this(httpConfiguration,
                keystoreLoader,
                keystoreAndPassword != null ? keystoreAndPassword.keystore : null,
                keystoreAndPassword != null ? keystoreAndPassword.password : null);

    }

    /**
     * @param httpConfiguration
     * @param keystoreLoader
     * @param keystore
     * @param keystorePassword
     */
    public ApacheClientHTTPS(final HttpConfiguration httpConfiguration,
            KeystoreLoader keystoreLoader, KeyStore keystore, String keystorePassword) {
        // The trust store is loaded after the keystore, and either of them may be null.
        this(httpConfiguration,
                keystore,
                keystorePassword, getTruststore(httpConfiguration, keystoreLoader));
    }

    /**
     * @param httpConfiguration
     * @param keystore
     * @param keyStorePassword
     * @param truststore
     */
    public ApacheClientHTTPS(final HttpConfiguration httpConfiguration, KeyStore keystore,
            String keyStorePassword, KeyStore truststore) {
        super(httpConfiguration, keystore, keyStorePassword, truststore);
    }

    private static KeyStoreAndPassword getKeystore(final HttpConfiguration httpConfiguration,
            KeystoreLoader keystoreLoader) {
        // Loads the configured keystore with the decrypted password and returns that password with
        // it, so the TLS factory can unlock the private key.
        if (httpConfiguration.getEnableClientCertificate()) {
            String keystorePassword = httpConfiguration.getDecryptedKeystorePassword();
            KeyStore keyStore = keystoreLoader.loadKeystore(httpConfiguration.getKeystoreType(),
                    httpConfiguration.getKeystoreFilename(), keystorePassword);

            return new KeyStoreAndPassword(keyStore, keystorePassword);
        }
        return null;
    }

    private static KeyStore getTruststore(final HttpConfiguration httpConfiguration,
            KeystoreLoader keystoreLoader) {
        // Returns null unless server trust is enabled and at least one certificate name is
        // configured.
        if (httpConfiguration.getEnableServerTrust()) {
            String certsResourceIds = httpConfiguration.getServerCertificates();
            if (!StringUtils.isEmpty(certsResourceIds)) {
                String[] certificateFileNames = splitFilenames(certsResourceIds);
                return keystoreLoader.loadTrustStore(certificateFileNames);
            }
        }
        return null;
    }

    @Override
    protected SchemeRegistry createSchemeRegistry(final HttpConfiguration httpConfiguration,
            KeyStore keyStore, String keyStorePassword, KeyStore trustStore) {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Registers both schemes itself instead of using the default registry: plain HTTP on port
        // 80, HTTPS on 443 with the TLS factory.
        schemeRegistry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        schemeRegistry.register(new Scheme("https", 443, createSslSocketFactory(httpConfiguration,
                keyStore, keyStorePassword, trustStore)));
        return schemeRegistry;
    }

    /**
     * Creates the {@link SSLSocketFactory}.
     * 
     * @param httpConfiguration
     * @param keyStore
     * @param keyStorePassword
     * @param truststore
     * @return
     */
    protected SSLSocketFactory createSslSocketFactory(final HttpConfiguration httpConfiguration,
            KeyStore keyStore, String keyStorePassword, KeyStore truststore) {
        // Delegates with no TrustStrategy.
        return createSslSocketFactory(httpConfiguration, keyStore, keyStorePassword, truststore,
                null);
    }

    /**
     * Creates the {@link SSLSocketFactory}.
     * 
     * @param httpConfiguration
     * @param keyStore
     * @param keyStorePassword
     * @param truststore
     * @param trustStrategy
     * @return
     */
    protected SSLSocketFactory createSslSocketFactory(final HttpConfiguration httpConfiguration,
            KeyStore keyStore, String keyStorePassword, KeyStore truststore,
            TrustStrategy trustStrategy) {
        try {

            // The two nulls leave the TLS protocol name and the SecureRandom to the library; the
            // key and trust stores may be null as well.
            return new SSLSocketFactory(
                    null,
                    keyStore,
                    keyStorePassword,
                    truststore,
                    null,
                    trustStrategy,
                    createHostnameVerifier(httpConfiguration));
        }
        catch (RuntimeException e) {
            // Each failure, checked or not, is rethrown unchecked, so a bad keystore or password
            // stops construction of the client.
            throw new RuntimeException(e);
        }
        catch (KeyManagementException e) {
            throw new RuntimeException(e);
        }
        catch (KeyStoreException e) {
            throw new RuntimeException(e);
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        catch (UnrecoverableKeyException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates the {@link X509HostnameVerifier}. The method returns the {@link SSLSocketFactory#BROWSER_COMPATIBLE_HOSTNAME_VERIFIER} by default.
     * 
     * @param httpConfiguration
     * @return
     */
    protected X509HostnameVerifier createHostnameVerifier(final HttpConfiguration httpConfiguration) {
        return SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
    }

    private static String[] splitFilenames(String certsResourceIds) {
        String[] certificateFileNames;
        // Certificate names are separated by semicolons, e.g. "a.cer;b.cer" gives two names and
        // "a.cer" gives one. A trailing semicolon adds no empty name, because split drops trailing
        // empty strings.
        if (certsResourceIds.contains(";")) {
            certificateFileNames = certsResourceIds.split(";");
        }
        else {
            certificateFileNames = new String[1];
            certificateFileNames[0] = certsResourceIds;
        }
        return certificateFileNames;
    }
}
