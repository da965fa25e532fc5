package com.albedor.android.girders;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.albedor.android.girders.core.GirdersApp;
import com.albedor.android.girders.core.ui.app.ContextApp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run under Robolectric with a girders application. The app keeps the first
 * application of the process as its instance, as on a device; Robolectric makes one per test, so
 * each test makes its own the instance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GirdersApp.class)
public abstract class AppTestCase {

    @Before
    public void useThisTestsApplication() throws Exception {
        Field instance = ContextApp.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The paths of the files this process has open (Linux, any CPU). */
    public static List<String> openFiles() throws Exception {
        List<String> paths = new ArrayList<>();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                paths.add(Files.readSymbolicLink(fd.toPath()).toString());
            } catch (NoSuchFileException closedMeanwhile) {
                // another thread's file, closed since the listing
            }
        }
        return paths;
    }
}
