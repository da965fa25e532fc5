/*
 * Covers the encryption helpers and the keystore tools. The first test round-trips data with a
 * fixed 32-byte key and with a password plus generated salt, then stores a list through an
 * encrypted object storage, reads it back through a second instance given the same salt, and
 * checks that the stored file does not hold the text in clear. The second test generates an RSA
 * key pair and checks that it can sign, then loads a keytool-made PKCS12 keystore, copies and
 * rereads its key entry, and loads the PEM certificate into a trust store.
 */
package com.albedor.android.girders.core.encryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.albedor.android.girders.AppTestCase;
import com.albedor.android.girders.TestKeys;
import com.albedor.android.girders.core.GirdersApp;
import com.albedor.android.girders.core.encryption.keystore.KeyGenerator;
import com.albedor.android.girders.core.encryption.keystore.KeyGeneratorConfig;
import com.albedor.android.girders.core.encryption.keystore.KeyStoreManager;
import com.albedor.android.girders.core.io.file.AndroidFileStorage;
import com.albedor.android.girders.core.io.file.FsFileStorage;
import com.albedor.android.girders.core.io.file.object.AbstractEncryptedObjectStorage;
import com.albedor.android.girders.core.io.file.object.ObjectStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.List;


public class EncryptionTest extends AppTestCase {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Serves both as the storage password and as the data signed in the key test.
     */
    private static final byte[] PASSWORD = "1234".getBytes(StandardCharsets.UTF_8);

    @Test
    public void encryptsWithKeyAndPasswordAndStoresObjectsEncrypted() throws Exception {
        Encryption encryption = new Encryption(EncryptionConfig.getDefault());
        byte[] data = "Central 7 12:04".getBytes(StandardCharsets.UTF_8);
        // A fixed 32-byte key, so encrypt and decrypt use the same bytes.
        byte[] key = new byte[32];
        Arrays.fill(key, (byte) 7);
        assertArrayEquals(data, encryption.decrypt(encryption.encrypt(data, key), key));
        // The result carries the salt it generated; decryptSalted needs that same salt along with
        // the password to get the data back.
        EncryptionResult salted = encryption.encryptSalted(data, PASSWORD);
        assertArrayEquals(data, encryption.decryptSalted(salted.getEncryptedData(), salted.getSalt(), PASSWORD));

        SaltInMemoryStorage storage = new SaltInMemoryStorage(encryption);
        storage.store("favourites", List.of("Central", "Airport"));
        // A second instance over the same file, given the first instance's salt, which its
        // readSalt then returns.
        ObjectStorage again = new SaltInMemoryStorage(encryption);
        ((SaltInMemoryStorage) again).salt = storage.salt;
        assertEquals(List.of("Central", "Airport"), again.read("favourites"));
        String onDisk = new String(Files.readAllBytes(
                new File(GirdersApp.getInstance().getFilesDir(), "objects").toPath()), StandardCharsets.ISO_8859_1);
        assertFalse(onDisk.contains("Airport"));
    }

    @Test
    public void generatesKeyPairsAndReadsCopiesAndWritesKeystores() throws Exception {
        KeyPair pair = new KeyGenerator(KeyGeneratorConfig.getDefault()).generateKeyPair();
        // The default config yields 2048-bit RSA keys, checked through the modulus length.
        assertEquals(2048, ((RSAPublicKey) pair.getPublic()).getModulus().bitLength());
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(pair.getPrivate());
        signature.update(PASSWORD);
        byte[] signed = signature.sign();
        signature.initVerify(pair.getPublic());
        signature.update(PASSWORD);
        assertTrue(signature.verify(signed));

        // keytool writes server.p12 and server.pem into the temporary folder, which the rule
        // deletes after the test.
        File keystore = TestKeys.keystore(dir.getRoot());
        KeyStore loaded = new AndroidKeystoreLoader(new FsFileStorage())
                .loadKeystore("PKCS12", keystore.getPath(), TestKeys.PASSWORD);
        KeyStoreManager manager = new KeyStoreManager("PKCS12");
        // Puts the loaded private key and its certificate chain under the new alias client in a
        // freshly made keystore.
        KeyStore copy = manager.generateKeystore("secret", "client", (PrivateKey) loaded.getKey("server",
                TestKeys.PASSWORD.toCharArray()), loaded.getCertificateChain("server"));
        // Writes the copy out and reads it back with the same password, so the key entry must
        // survive the round trip.
        KeyStore reread = manager.readKeystore(manager.writeKeystore(copy, "secret"), "secret");
        assertTrue(reread.isKeyEntry("client"));
        KeyStore trust = new AndroidKeystoreLoader(new FsFileStorage())
                .loadTrustStore(new String[] {new File(dir.getRoot(), "server.pem").getPath()});
        // The single PEM file's certificate is stored under alias 0 and must equal the one in the
        // keystore.
        assertEquals(loaded.getCertificate("server"), trust.getCertificate("0"));
    }

    /** Keeps the salt in memory; the storage itself leaves that to its subclasses. */
    private static class SaltInMemoryStorage extends AbstractEncryptedObjectStorage {
        /**
         * Holds whatever storeSalt received; the test also sets it directly to share one salt
         * between two instances.
         */
        EncryptionSalt salt;

        SaltInMemoryStorage(Encryption encryption) {
            // Writes to the objects file in the app's files folder, with PASSWORD for the salted
            // encryption.
            super("objects", new AndroidFileStorage(), encryption, PASSWORD);
        }

        @Override
        protected void storeSalt(EncryptionSalt salt) {
            this.salt = salt;
        }

        @Override
        protected EncryptionSalt readSalt() {
            return salt;
        }
    }
}
