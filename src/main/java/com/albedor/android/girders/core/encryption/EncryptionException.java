/*
 * Checked exception that Encryption raises for any failure inside its cipher or key-derivation
 * steps, keeping the original exception as its cause; argument checks throw
 * IllegalArgumentException instead.
 */
package com.albedor.android.girders.core.encryption;

/**
 * Encryption and Decryption exception.
 *
 */

public class EncryptionException extends Exception {

    /**
     * Constructor with error message
     *
     * @param message error message
     */
    public EncryptionException(String message) {
        super(message);
    }

    /**
     * Constructor with cause
     *
     * @param message error message
     * @param cause   cause
     */
    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
    }

}
