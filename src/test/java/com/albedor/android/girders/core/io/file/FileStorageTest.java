/*
 * Runs one exists, store, read and delete cycle on three storages: app storage with a plain name,
 * app storage with a nested name, and file-system storage with an absolute path in a temporary
 * folder. It then reads a packaged asset and classpath resources, including one that is missing.
 */
package com.albedor.android.girders.core.io.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.albedor.android.girders.AppTestCase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class FileStorageTest extends AppTestCase {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void storesReadsAndDeletesFilesAndReadsAssetsAndResources() throws Exception {
        byte[] data = "[{\"station\":\"Central\"}]".getBytes(StandardCharsets.UTF_8);
        // The path lies under the JUnit temporary folder, and its watch folder does not exist yet,
        // so createDirectories has to run before store.
        String outside = new File(dir.getRoot(), "watch/notifications.json").getPath();
        for (Object[] storageAndName : new Object[][] {{new AndroidFileStorage(), "notifications.json"},
                {new AndroidFileStorage(), "watch/notifications.json"}, {new FsFileStorage(), outside}}) {
            FileStorage storage = (FileStorage) storageAndName[0];
            String name = (String) storageAndName[1];
            // Checking that the file is absent first proves that the later exists comes from this
            // store and not from an earlier run.
            assertFalse(storage.exists(name));
            // The file name itself is passed, and the nested and absolute names need their parent
            // folders before store can write.
            storage.createDirectories(name);
            storage.store(name, data);
            assertTrue(storage.exists(name));
            assertArrayEquals(data, storage.read(name));
            // delete must report true, and exists must turn false again, so each round ends with
            // nothing left behind.
            assertTrue(storage.delete(name));
            assertFalse(storage.exists(name));
        }

        AndroidAssetStorage assets = new AndroidAssetStorage();
        assertTrue(new String(assets.read("girders/departures.json"), StandardCharsets.UTF_8).contains("Central"));
        ClasspathResourcesStorage resources = new ClasspathResourcesStorage();
        assertTrue(resources.exists("timetable.conf"));
        assertTrue(new String(resources.read("timetable.conf"), StandardCharsets.UTF_8).contains("refresh"));
        // A missing resource gives false from exists, and read throws FileStorageException instead
        // of returning data.
        assertFalse(resources.exists("missing.conf"));
        try {
            resources.read("missing.conf");
            fail();
        } catch (FileStorageException expected) {
            // not on the classpath
        }
    }
}
