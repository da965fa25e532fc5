package com.albedor.android.girders;

import java.io.File;
import java.io.IOException;

/**
 * A self-signed key pair for 127.0.0.1, made with the JDK's keytool: a PKCS12 keystore and its
 * certificate in PEM form beside it.
 */
public final class TestKeys {

    public static final String PASSWORD = "test-only";

    private TestKeys() {
    }

    /** @return the keystore, made in the given folder, with server.pem beside it */
    public static File keystore(File dir) throws IOException, InterruptedException {
        File keystore = new File(dir, "server.p12");
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", "server", "-keystore", keystore.getPath(),
                "-storepass", PASSWORD, "-file", new File(dir, "server.pem").getPath());
        return keystore;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + String.join(" ", args));
        }
    }
}
