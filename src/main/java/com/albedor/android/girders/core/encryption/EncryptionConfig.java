/*
 * Immutable bundle of the names and sizes that Encryption passes to the JCE: the key algorithm for
 * SecretKeySpec, the Cipher transformation, the SecretKeyFactory name for password derivation, the
 * derived key length in bits, the PBE iteration count and the salt length in bytes. The with
 * methods return modified copies and leave the original untouched, so a shared default can be
 * tweaked per use.
 */
package com.albedor.android.girders.core.encryption;

/**
 * Encryption configuration
 *
 */
public class EncryptionConfig {

    private static final int DEFAULT_SALT_LENGTH = 64;
    private static final int DEFAULT_KEY_ITERATION_COUNT = 2048;
    private static final String DEFAULT_KEY_GENERATOR = "PBEWITHSHA256AND256BITAES-CBC-BC";
    private static final String DEFAULT_CIPHER = "AES/CBC/PKCS5Padding";
    private static final int DEFAULT_KEY_LENGTH = 256;
    private static final String DEFAULT_ALGORITHM = "AES";

    private final String algorithm;
    private final String cipher;
    private final String keyGenerator;
    private final int keyLength;
    private final int saltLength;
    private final int keyIteratorCount;

    /**
     * Note the argument order: keyIteratorCount comes before saltLength, unlike in the field
     * declarations, and swapping these two ints still compiles.
     */
    public EncryptionConfig(String algorithm, String cipher, String keyGenerator, int keyLength, int keyIteratorCount, int saltLength) {
        this.algorithm = algorithm;
        this.cipher = cipher;
        this.keyGenerator = keyGenerator;
        this.keyLength = keyLength;
        this.keyIteratorCount = keyIteratorCount;
        this.saltLength = saltLength;
    }

    /**
     * Only the cipher, key generator and key length have copy methods; the algorithm, iteration
     * count and salt length can only be changed through the constructor.
     */
    public EncryptionConfig withCipher(String cipher) {
        return new EncryptionConfig(algorithm, cipher, keyGenerator, keyLength, keyIteratorCount, saltLength);
    }

    public EncryptionConfig withKeyGenerator(String keyGenerator) {
        return new EncryptionConfig(algorithm, cipher, keyGenerator, keyLength, keyIteratorCount, saltLength);
    }

    public EncryptionConfig withKeyLength(int keyLength) {
        return new EncryptionConfig(algorithm, cipher, keyGenerator, keyLength, keyIteratorCount, saltLength);
    }

    /**
     * @return AES encryption with AES/CBC/PKCS5Padding cipher and PBEWITHSHA256AND256BITAES-CBC-BC key generator.
     * Key size is 256 bit, 2048 key iterations, salt length 64 bytes.
     */
    public static EncryptionConfig getDefault() {
        // Each call builds a new instance, although being immutable it could equally be shared.
        return new EncryptionConfig(DEFAULT_ALGORITHM, DEFAULT_CIPHER, DEFAULT_KEY_GENERATOR, DEFAULT_KEY_LENGTH, DEFAULT_KEY_ITERATION_COUNT, DEFAULT_SALT_LENGTH);
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getCipher() {
        return cipher;
    }

    public String getKeyGenerator() {
        return keyGenerator;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public int getKeyIteratorCount() {
        return keyIteratorCount;
    }

    /**
     * @return salt length in bytes
     */
    public int getSaltLength() {
        return saltLength;
    }
}
