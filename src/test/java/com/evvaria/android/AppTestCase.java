package com.evvaria.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.albedor.android.girders.core.ui.app.ContextApp;
import com.evvaria.android.network.NetworksUpdateChecker;
import com.evvaria.android.network.install.NetworkInstaller;
import com.evvaria.android.network.model.Network;
import com.evvaria.stubs.server.TimetableServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Base of the app's job tests: the app under Robolectric with the timetable server stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected App app;

    @Before
    public void startApp() throws Exception {
        TimetableServer.start(8765);
        // ContextApp keeps the first application of the process; each test has a new one.
        Field instance = ContextApp.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, RuntimeEnvironment.getApplication());
        app = App.getInstance();
    }

    /** Runs the main looper, its clock with real time, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the services the app started, as the system would; an IntentService's work runs here. */
    protected void runStartedServices() throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type, intent).create().get();
            if (service instanceof IntentService) {
                // its own worker thread would run the work a second time, alongside the call below
                Field worker = IntentService.class.getDeclaredField("mServiceLooper");
                worker.setAccessible(true);
                ((Looper) worker.get(service)).quit();
                service.onStartCommand(intent, 0, 1);
                Method work = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                work.setAccessible(true);
                work.invoke(service, intent);
            } else {
                service.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Installs a network of the server through the app's own update check and installer. */
    protected void installNetwork(String networkId) throws Exception {
        NetworksUpdateChecker.checkForUpdates();
        for (Network network : app.getNetworksManager().getAvailableNetworksManifest().getNetworks()) {
            if (network.getId().equals(networkId)) {
                NetworkInstaller.install(app, network);
            }
        }
        runStartedServices();
    }
}
