/*
 * Pairs the ciphertext from Encryption.encryptSalted with the EncryptionSalt holding the salt and
 * IV; both must be stored to call decryptSalted later. The arrays are held by reference, not
 * copied.
 */
package com.albedor.android.girders.core.encryption;

/**
 * Encryption result, contains encrypted data together with salt and initialization vector
 * used for encryption.
 *
 */
public class EncryptionResult {

    private final byte[] encryptedData;
    private final EncryptionSalt salt;

    /**
     * Constructor
     *
     * @param encryptedData encrypted data
     * @param salt          salt object, must be persisted for decryption
     */
    public EncryptionResult(byte[] encryptedData, EncryptionSalt salt) {
        this.encryptedData = encryptedData;
        this.salt = salt;
    }

    public byte[] getEncryptedData() {
        return encryptedData;
    }

    public EncryptionSalt getSalt() {
        return salt;
    }

}
