/*
 * Immutable settings for KeyGenerator: the KeyPairGenerator algorithm name, the SecureRandom
 * algorithm name and the key size passed to initialize. Unlike EncryptionConfig it has no
 * copy-with methods, so any change means building a new instance.
 */
package com.albedor.android.girders.core.encryption.keystore;

/**
 * Configuration for {@link KeyGenerator}
 *
 */

public class KeyGeneratorConfig {

    private static final String DEFAULT_SECURE_RANDOM_ALGORITHM = "SHA1PRNG";
    private static final String DEFAULT_KEY_ALGORITHM = "RSA";
    private static final int DEFAULT_KEY_SIZE = 2048;

    private final String keyAlgorithm;
    private final String secureRandomAlgorithm;
    private final int keySize;

    /**
     * Arguments are stored unchecked; invalid names or sizes only fail later, inside
     * KeyGenerator.generateKeyPair.
     */
    public KeyGeneratorConfig(String keyAlgorithm,
                              String secureRandomAlgorithm,
                              int keySize) {
        this.keyAlgorithm = keyAlgorithm;
        this.secureRandomAlgorithm = secureRandomAlgorithm;
        this.keySize = keySize;
    }

    /**
     * @return DEFAULT configuration, using SHA1PRNG secure random algorithm, RSA key algorithm and 2048 bit key size
     */
    public static KeyGeneratorConfig getDefault() {
        // Passes the constants in constructor order: key algorithm first, then secure random
        // algorithm, then size.
        return new KeyGeneratorConfig(DEFAULT_KEY_ALGORITHM, DEFAULT_SECURE_RANDOM_ALGORITHM, DEFAULT_KEY_SIZE);
    }

    /**
     * @return key algorithm, RSA by default
     */
    public String getKeyAlgorithm() {
        return keyAlgorithm;
    }

    /**
     * @return secure random algorithm, SHA1PRNG by default
     */
    public String getSecureRandomAlgorithm() {
        return secureRandomAlgorithm;
    }

    /**
     * @return key size, e.g. 1024 or 2048
     */
    public int getKeySize() {
        return keySize;
    }

}
