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

import java.lang.reflect.Field;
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
}
