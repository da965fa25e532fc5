/*
 * Holds the random salt and IV produced by Encryption.encryptSalted; decryptSalted requires both
 * to be non-empty and identical to those used when encrypting. The constructor stores the array
 * references as given, so later changes made by a caller show through the getters.
 */
package com.albedor.android.girders.core.encryption;

/**
 * An encryption salt: object encapsulating a salt and an initialization vector.
 * Needs to be persisted in connection with the encrypted data.
 *
 */
public class EncryptionSalt {

    private final byte[] salt;
    private final byte[] initializationVector;

    /**
     * Constructor
     *
     * @param salt                 salt, random bytes
     * @param initializationVector random bytes
     */
    public EncryptionSalt(byte[] salt, byte[] initializationVector) {
        this.salt = salt;
        this.initializationVector = initializationVector;
    }

    public byte[] getSalt() {
        return salt;
    }

    public byte[] getInitializationVector() {
        return initializationVector;
    }

}
