package com.albedor.android.girders.core.network.http;

import com.albedor.android.girders.core.encryption.keystore.KeystoreLoader;
import com.albedor.android.girders.core.network.http.decorator.HttpAssetsResourceSupport;
import com.albedor.android.girders.core.network.http.decorator.HttpCacheSupport;
import com.albedor.android.girders.core.network.http.decorator.HttpErrorHandlingSupport;
import com.albedor.android.girders.core.network.http.decorator.HttpJsonSupport;
import com.typesafe.config.Config;

/**
 * A factory to create complex {@link Http} stacks with the decorator pattern.
 * 
 */
public class HttpFactory {

    /**
     * Creates a Http stack with default decorator-configuration of {@link HttpConfiguration#from(Config)
     * HttpConfiguration.from(null)}.
     * 
     * @return A Http instance, initialized with the default configuration.
     */
    public Http newHttpStack() {
        return newHttpStack(HttpConfiguration.from(null), null);
    }

    /**
     * @param customConfig
     *            containing additional configuration(like cache and SSL support) that will be used when
     *            creating the Http stack. This may be <code>null</code> in which case it has no effect.
     * @return A Http instance, created and initialized based on the supplied configuration.
     * 
     * @see HttpFactory#newHttpStack(Config, KeystoreLoader)
     */
    public Http newHttpStack(final Config customConfig) {
        return newHttpStack(customConfig, null);
    }

    /**
     * @param customConfig
     *            containing additional configuration(like cache and SSL support) that will be used when
     *            creating the Http stack. This may be <code>null</code> in which case it has no effect.
     * @param keyStoreLoader
     *            for the keystore and server trust, which may be <code>null</code>
     * @return A Http instance, created and initialized based on the supplied configuration.
     */
    public Http newHttpStack(final Config customConfig, final KeystoreLoader keyStoreLoader) {
        return newHttpStack(HttpConfiguration.from(customConfig), keyStoreLoader);

    }

    /**
     * Creates a Http stack out of the following parts:
     * <ul>
     * <li>
     * <strong>Http</strong> - Used if SSL support is not desired.</li>
     * <li>
     * <strong>HttpsClient</strong> - Used if SSL support is desired.</li>
     * <li>
     * the decorators the configuration enables, from the inside out: cache, local (asset) resources,
     * HTTP error handling, JSON.</li>
     * </ul>
     * 
     * @param config
     *            configuration of the {@link Http} stack.
     * @param keyStoreLoader
     *            for the keystore and server trust, which may be <code>null</code>
     * 
     * @return A Http instance, created and initialized based on the supplied configuration.
     */
    public Http newHttpStack(final HttpConfiguration config, final KeystoreLoader keyStoreLoader) {

        Http stack = getApacheHttpOrHttpsClient(config, keyStoreLoader);
        if (config.isEnableCacheSupport()) {
            stack = new HttpCacheSupport(stack, config);
        }
        if (config.getEnableLocalResourceSupport()) {
            stack = new HttpAssetsResourceSupport(stack);
        }
        if (config.getHandleHttpErrors()) {
            stack = new HttpErrorHandlingSupport(stack);
        }
        if (config.getEnableJsonSupport()) {
            stack = new HttpJsonSupport(stack, config);
        }
        return stack;
    }

    /**
     * Creates {@link ApacheClientHTTP} if neither client certificate nor server trust support is enabled,
     * {@link ApacheClientHTTPS} otherwise.
     * 
     * @param config
     *            {@link HttpConfiguration}
     * @param keyStoreLoader
     *            for the keystore and server trust, which may be <code>null</code>
     * @return {@link Http}
     */
    private Http getApacheHttpOrHttpsClient(final HttpConfiguration config, final KeystoreLoader keyStoreLoader) {
        if (!config.getEnableClientCertificate() && !config.getEnableServerTrust()) {
            return new ApacheClientHTTP(config);
        } else {
            return keyStoreLoader != null ? new ApacheClientHTTPS(config, keyStoreLoader) : new ApacheClientHTTPS(config);
        }
    }

}
