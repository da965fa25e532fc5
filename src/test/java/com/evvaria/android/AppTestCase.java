package com.evvaria.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.albedor.android.girders.core.ui.app.ContextApp;
import com.evvaria.android.network.NetworksUpdateChecker;
import com.evvaria.android.model.ListItem;
import com.evvaria.android.network.install.NetworkInstaller;
import com.evvaria.android.network.model.Network;
import com.evvaria.android.network.model.NetworksManifest;
import com.evvaria.android.network.recent.FavoriteStationsManager;
import com.evvaria.android.network.recent.RecentStationsManager;
import com.evvaria.android.storage.InternalStorage;
import com.evvaria.android.timetable.favorites.FavoriteTimetablesManager;
import com.evvaria.android.ui.base.NavigationDrawerActivity;
import com.evvaria.stubs.server.TimetableServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Base of the app's job tests: the app under Robolectric with the timetable server stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestCase.SerialOrderedBroadcasts.class)
public abstract class AppTestCase {

    protected App app;

    @Before
    public void startApp() throws Exception {
        TimetableServer.start(TimetableServer.DEFAULT_PORT);
        // ContextApp keeps the first application of the process, and the list managers their first
        // instance; each test has a new application with empty storage.
        set(ContextApp.class, RuntimeEnvironment.getApplication());
        set(RecentStationsManager.class, null);
        set(FavoriteStationsManager.class, null);
        set(FavoriteTimetablesManager.class, null);
        app = App.getInstance();
    }

    private static void set(Class<?> type, Object instance) throws Exception {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, instance);
    }

    /** Runs the main looper, its clock with real time, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The service whose work runs now: the app's further starts of it reach it while it works, as on a device. */
    private static Service running;

    /**
     * Runs the services the app started, as the system would. The work an IntentService's worker thread is handed runs
     * here, on the main thread, where what it broadcasts is delivered at once (see SerialOrderedBroadcasts).
     */
    protected void runStartedServices() throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type, intent).create().get();
            if (service instanceof IntentService) {
                Field worker = IntentService.class.getDeclaredField("mServiceLooper");
                worker.setAccessible(true);
                Looper looper = (Looper) worker.get(service);
                shadowOf(looper).pause();
                service.onStartCommand(intent, 0, 1);
                if (!shadowOf(looper).isIdle()) {
                    Method work = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    work.setAccessible(true);
                    running = service;
                    try {
                        work.invoke(service, intent);
                    } finally {
                        running = null;
                    }
                }
                looper.quit();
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

    /** A GPS fix at the coordinates, taken now. */
    protected static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Runs what the main looper has due now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the list whose item has the text as title (or as its text), as the user does. */
    protected static void click(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (String.valueOf(item).equals(text) || item instanceof ListItem && text.equals(((ListItem) item).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("No row " + text);
    }

    /** Taps the drawer row with the given title and returns the fragment it shows. */
    protected static Fragment openDrawerItem(NavigationDrawerActivity activity, int title) {
        click(activity.getDrawerList(), activity.getString(title));
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The options menu of the activity, once the frame that builds it has run. */
    protected static Menu menu(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return shadowOf(activity).getOptionsMenu();
    }

    /** The first view of the type in the tree below root, or null. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The system delivers ordered broadcasts one after the other. Robolectric hands a receiver its PendingResult when
     * the broadcast is sent, so with two on their way the first delivery finishes the second's. A running service's
     * broadcast is therefore delivered before it goes on, and so are the app's starts of it meanwhile (a stop, say).
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class SerialOrderedBroadcasts extends ShadowContextImpl {
        @Implementation
        @Override
        protected void sendOrderedBroadcast(Intent intent, String receiverPermission) {
            super.sendOrderedBroadcast(intent, receiverPermission);
            if (running != null) {
                shadowOf(Looper.getMainLooper()).idle();
                for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()) != null
                        && next.getComponent().getClassName().equals(running.getClass().getName()); ) {
                    running.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 2);
                }
            }
        }
    }

    /** Makes the installed schedules a version older than the server's, as if installed before its last update. */
    protected void ageInstalledSchedules() throws Exception {
        String installed = InternalStorage.readString(InternalStorage.INSTALLED_NETWORKS).replace("\"version\":1,", "\"version\":0,");
        app.getNetworksManager().storeInstalledNetworksManifest(new NetworksManifest(installed));
        NetworksUpdateChecker.updateNetworkStatus();
    }
}
