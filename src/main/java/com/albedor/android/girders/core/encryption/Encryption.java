/*
 * Symmetric encryption helpers driven by an EncryptionConfig that names the cipher transformation,
 * key algorithm, key-derivation factory and sizes. encrypt and decrypt use caller-supplied key
 * bytes directly. encryptSalted derives a key from a password with a fresh random salt and returns
 * the ciphertext together with that salt and the IV; decryptSalted needs the same password, salt,
 * IV and config to rebuild the key. Input checks run before each try block, so null or empty
 * arguments throw IllegalArgumentException rather than EncryptionException. otp is a standalone
 * repeating-key XOR.
 */
package com.albedor.android.girders.core.encryption;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Bytes;

import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption and decryption of data. Supports encryption with raw keys and with keys
 * derived from passwords.
 */
public class Encryption {

    private static final int KEY_LENGTH = 256;

    /**
     * Read on every call and never changed, so one instance can be shared; encryption and
     * decryption only interoperate when both sides use equal settings.
     */
    private final EncryptionConfig config;

    /**
     * Constructor with transient configuration object
     *
     * @param config config object, reusable across instances
     */
    public Encryption(EncryptionConfig config) {
        this.config = config;
    }

    /**
     * Encrypts data with a given key.
     *
     * @param data        data to encrypt
     * @param aesEnryptionKey key, must be of size 16, 24, or 32 bytes
     * @return encrypted data
     * @throws EncryptionException Any exception thrown on encryption error
     */
    public byte[] encrypt(byte[] data, byte[] aesEnryptionKey) throws EncryptionException {
        checkDataAndPassword(data, aesEnryptionKey);
        try {
            // create a key instance from the provided key bytes
            Cipher cipher = Cipher.getInstance(config.getCipher());
            // The raw bytes become the key as they are, with no derivation; their length must suit
            // the configured algorithm, or init throws and the error is wrapped below.
            Key key = new SecretKeySpec(aesEnryptionKey, config.getAlgorithm());
            // initialize the cipher in "encrypt" mode with the key
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // a cipher with an IV (CBC by default) puts it before the encrypted data, where decrypt reads it
            byte[] iv = cipher.getIV();
            return iv == null ? cipher.doFinal(data) : Bytes.concat(iv, cipher.doFinal(data));
        } catch (Exception e) {
            throw new EncryptionException("Error encrypting data", e);
        }
    }

    /**
     * Decrypts data with a given key.
     *
     * @param data        data to decrypt
     * @param aesEnryptionKey key, must be of size 16, 24, or 32 bytes
     * @return decrypted data
     * @throws EncryptionException Any exception thrown on decryption error
     */
    public byte[] decrypt(byte[] data, byte[] aesEnryptionKey) throws EncryptionException {
        checkDataAndPassword(data, aesEnryptionKey);
        try {
            // create a key instance from the provided key bytes
            Cipher cipher = Cipher.getInstance(config.getCipher());
            Key key = new SecretKeySpec(aesEnryptionKey, config.getAlgorithm());
            // initialize the cipher in "decrypt" mode with the key, and the IV that encrypt put
            // before the data if the cipher uses one
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int ivLength = cipher.getIV() == null ? 0 : cipher.getIV().length;
            if (ivLength == 0) {
                cipher.init(Cipher.DECRYPT_MODE, key);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, ivLength));
            }
            // With a wrong key, padded modes typically fail here with a padding error, which is
            // why the wrapping message mentions an incorrect password.
            return cipher.doFinal(data, ivLength, data.length - ivLength);
        } catch (Exception e) {
            throw new EncryptionException("Error decrypting data (incorrect password?)", e);
        }
    }

    /**
     * Derives a key from password and encrypts the provided data.
     *
     * @param data     the bytes to encrypt
     * @param password plain text password
     * @return encrypted bytes together with the salt used for key derivation
     * @throws EncryptionException error during encryption
     */
    public EncryptionResult encryptSalted(byte[] data, byte[] password) throws EncryptionException {
        checkDataAndPassword(data, password);

        try {
            // generate a random salt
            byte[] salt = SecureRandom.getSeed(config.getSaltLength());

            // derive a secret key from the password using the salt and the configured key generator;
            // the password bytes are converted to characters one by one
            char[] passphraseOrPin = getPasswordChars(password);
            // The salt comes from SecureRandom.getSeed with config.getSaltLength() bytes, 64 by
            // default; the key length is given in bits, so the default 256 asks the factory for a
            // 32-byte key.
            PBEKeySpec spec = new PBEKeySpec(passphraseOrPin, salt, config.getKeyIteratorCount(), config.getKeyLength());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(config.getKeyGenerator());
            SecretKey derivedKey = keyFactory.generateSecret(spec);
            // The derived bytes are rewrapped as a plain key for config.getAlgorithm(), so the
            // cipher receives a key of its own algorithm instead of the factory's key object.
            Key key = new SecretKeySpec(derivedKey.getEncoded(), config.getAlgorithm());

            // initialize the cipher in "encrypt" mode with the derived key
            Cipher cipher = Cipher.getInstance(config.getCipher());
            cipher.init(Cipher.ENCRYPT_MODE, key);

            AlgorithmParameters params = cipher.getParameters();
            // get the algorithm parameter spec if available (typically the initialization vector)
            byte[] iv;
            // When the provider chose no IV during init (no parameters, or none in IvParameterSpec
            // form), the cipher is rebuilt with an explicit random IV so that one can always be
            // returned for decryption; otherwise the provider's own IV is reused.
            if (params == null || params.getParameterSpec(IvParameterSpec.class) == null) {
                // retrieve the cipher again
                cipher = Cipher.getInstance(config.getCipher());
                // cipher does not provide the params, generate a random 16 byte IV manually
                iv = new byte[16];
                // Sixteen bytes matches the AES block size that CBC uses for its IV; the generator
                // is seeded with 256 bytes from generateSeed before filling it.
                SecureRandom prng = SecureRandom.getInstance("SHA1PRNG");
                prng.setSeed(prng.generateSeed(256));
                prng.nextBytes(iv);
                // and initialize the cipher with that IV
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            } else {
                // cipher supports retrieval of the params, get the IV parameter
                iv = params.getParameterSpec(IvParameterSpec.class).getIV();
            }

            // the cipher should now be initialized, encrypt the data
            byte[] encryptedData = cipher.doFinal(data);

            // return the encrypted data together with the salt and IV needed for decryption
            return new EncryptionResult(encryptedData, new EncryptionSalt(salt, iv));
        } catch (Exception e) {
            throw new EncryptionException("Error encrypting data", e);
        }
    }

    /**
     * Decrypts previously encrypted salted bytes. Password and encryption config must
     * be the same as when encryption happened.
     *
     * @param data          encrypted bytes to decrypt
     * @param encryptionSalt encryption salt previously generated with the given password
     *                      during encryption
     * @param password      password used for encryption
     * @return decrypted data
     * @throws EncryptionException error during decryption
     */
    public byte[] decryptSalted(byte[] data, EncryptionSalt encryptionSalt, byte[] password) throws EncryptionException {
        checkDataAndPassword(data, password);
        // Both the salt and the IV are mandatory because key derivation and CBC decryption each
        // depend on them; the IV check runs second, so encryptionSalt is already known to be
        // non-null there.
        Preconditions.checkArgument(encryptionSalt != null && encryptionSalt.getSalt().length > 0, "Salt must provided, it must be the same which was used to encrypt the data");
        Preconditions.checkArgument(encryptionSalt.getInitializationVector() != null
                && encryptionSalt.getInitializationVector().length > 0, "Initialization vector must provided, it must be the same which was used to encrypt the data");

        try {
            // derive the key from password and salt as for encryption,
            // then initialize the cipher with the IV and decrypt the data
            char[] passphraseOrPin = getPasswordChars(password);
            // Derivation must mirror encryptSalted exactly: the same byte-to-char conversion,
            // salt, iteration count, key length and factory. Otherwise the resulting key differs
            // and doFinal fails.
            PBEKeySpec keySpec = new PBEKeySpec(passphraseOrPin, encryptionSalt.getSalt(), config.getKeyIteratorCount(), config.getKeyLength());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(config.getKeyGenerator());
            Key secretKey = new SecretKeySpec(keyFactory.generateSecret(keySpec).getEncoded(), config.getAlgorithm());
            Cipher cipher = Cipher.getInstance(config.getCipher());
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(encryptionSalt.getInitializationVector()));

            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new EncryptionException("Error decrypting data (incorrect password?)", e);
        }
    }

    /**
     * XOR encryption with otp (one-time pad)
     *
     * @param data        data to encrypt/decrypt
     * @param key one time pad to use, repeated if shorter than <code>data</code>
     * @return encrypted/decrypted result
     * @throws EncryptionException if any exception occurs
     */
    public static byte[] otp(byte[] data, byte[] key) throws EncryptionException {
        // Static and independent of the config; empty or null data or key throw
        // IllegalArgumentException before the try.
        checkData(data);
        Preconditions.checkArgument(key != null && key.length > 0, "No key for otp encryption specifed");
        try {
            int length = data.length;
            byte[] result = new byte[length];

            int keyLength = key.length;
            for (int i = 0; i < length; i++) {
                // Each output byte is the input byte XORed with the key byte at i mod key length;
                // for a 5-byte input and a 2-byte key the key indices are 0,1,0,1,0. Applying the
                // method twice with the same key returns the original data.
                result[i] = (byte) (data[i] ^ key[i % keyLength]);
            }
            return result;
        } catch (Exception e) {
            throw new EncryptionException("Error encrypting/decrypting data", e);
        }
    }

    /**
     * Shared guard for the four key-based methods: data is checked before the password, so when
     * both are missing the data message is the one reported.
     */
    private static void checkDataAndPassword(byte[] data, byte[] password) throws EncryptionException {
        checkData(data);
        checkPassword(password);
    }

    private static void checkData(byte[] data) throws EncryptionException {
        Preconditions.checkArgument(data != null && data.length > 0, "No data to encrypt/decrypt");
    }

    private static void checkPassword(byte[] password) throws EncryptionException {
        Preconditions.checkArgument(password != null && password.length > 0, "No password specified");
    }

    /**
     * Widens each byte to a char one by one without a charset: 0x41 becomes 'A', but a negative
     * byte such as (byte) 0xE9 sign-extends to U+FFE9. Non-ASCII passwords must therefore be given
     * as the same bytes on both sides.
     */
    private static char[] getPasswordChars(byte[] password) {
        char[] chars = new char[password.length];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) password[i];
        }
        return chars;
    }
}
