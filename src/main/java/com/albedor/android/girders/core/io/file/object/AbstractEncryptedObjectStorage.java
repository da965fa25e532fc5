package com.albedor.android.girders.core.io.file.object;

import com.albedor.android.girders.core.encryption.Encryption;
import com.albedor.android.girders.core.encryption.EncryptionException;
import com.albedor.android.girders.core.encryption.EncryptionResult;
import com.albedor.android.girders.core.encryption.EncryptionSalt;
import com.albedor.android.girders.core.io.file.FileStorage;
import com.albedor.android.girders.core.serialization.object.Serializer;

/**
 * An {@link ObjectStorage} implementation that provides general persistence and
 * encryption functionality.
 */
public abstract class AbstractEncryptedObjectStorage extends AbstractObjectStorage {

    private final Encryption encryption;
    private byte[] password;

    /**
     * @param filename      filename
     * @param fileStorage   file storage
     * @param encryption    as file encrypter when it is stored on file storage
     * @param password      used with encryption
     */
    public AbstractEncryptedObjectStorage(String filename, FileStorage fileStorage,
                                          Encryption encryption, byte[] password) {
        super(filename, fileStorage);
        this.encryption = encryption;
        this.password = password;
    }

    /**
     * @param filename      filename
     * @param fileStorage   file storage
     * @param serializer    used when data is written to file storage
     * @param encryption    used as file encrypter when it is stored on file storage
     * @param password      used with encryption
     */
    public AbstractEncryptedObjectStorage(String filename, FileStorage fileStorage,
                                          Serializer serializer,
                                          Encryption encryption, byte[] password) {
        super(filename, fileStorage, serializer);
        this.encryption = encryption;
        this.password = password;
    }

    @Override
    public byte[] processDataBeforeStore(byte[] data) {
        try {
            EncryptionResult result = encryption.encryptSalted(data, password);
            storeSalt(result.getSalt());
            return result.getEncryptedData();
        } catch (EncryptionException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] processDataAfterRead(byte[] data) {
        try {
            return encryption.decryptSalted(
                    data, readSalt(), password);
        } catch (EncryptionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores provided salt. Salt is used as automatically while encrypting data
     * before storing and decrypting data after read from storage.
     *
     * @param salt   that is used to encrypt data
     * @throws EncryptionException if any error occurs
     */
    protected abstract void storeSalt(EncryptionSalt salt) throws EncryptionException;

    /**
     * Reads encryption salt. Salt is used as automatically while encrypting data
     * before storing and decrypting data after read from storage.
     *
     * @return encryption salt
     * @throws EncryptionException if any error occurs
     */
    protected abstract EncryptionSalt readSalt() throws EncryptionException;

}
