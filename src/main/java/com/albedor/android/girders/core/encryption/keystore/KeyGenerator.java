/*
 * Creates asymmetric public/private key pairs from a KeyGeneratorConfig, looking up the key pair
 * generator and the random source by name on every call.
 */
package com.albedor.android.girders.core.encryption.keystore;

import java.security.KeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;

/**
 * Generator for public/private key pairs given a configuration object
 *
 */
public class KeyGenerator {

    /**
     * Only assigned in the constructor; every generateKeyPair call reads it afresh.
     */
    private KeyGeneratorConfig config;

    /**
     * Constructor setting the configuration object
     *
     * @param config configuration object, reusable across instances
     */
    public KeyGenerator(KeyGeneratorConfig config) {
        this.config = config;
    }

    /**
     * Generates a key pair using the configured key algorithm, secure random algorithm and key size.
     *
     * @return public/private key pair
     * @throws KeyException error during key generation
     */
    public KeyPair generateKeyPair() throws KeyException {
        try {
            // initialize the key pair generator for the selected algorithm and the given key size
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(config.getKeyAlgorithm());
            SecureRandom secureRandom = SecureRandom.getInstance(config.getSecureRandomAlgorithm());
            // The key size is in bits for the configured algorithm, 2048 by default, and the named
            // SecureRandom supplies the generator's randomness.
            keyPairGenerator.initialize(config.getKeySize(), secureRandom);
            // generate and return a new key pair
            return keyPairGenerator.generateKeyPair();
        } catch (Exception e) {
            // Unknown algorithm names and unsupported sizes all end up here, wrapped in
            // KeyException with the original exception as cause.
            throw new KeyException("Error generating new key pair", e);
        }
    }

}
