/*
 * Robolectric checks of the watch notification path. Stored stops, the enable preference and a
 * location fix lead from a boot broadcast to WatchNotificationsService, and the intent it starts
 * is replayed into NotificationUpdateService. That service must post notification 2, which carries
 * a Stations extra. A second test gives no last known location and feeds a simulated fix once the
 * service has registered a listener. A third shifts the default time zone to check the minute
 * bounds of a stop's time window.
 */
package com.evvaria.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.evvaria.android.AppTestCase;
import com.evvaria.android.Departures;
import com.evvaria.android.NotificationUpdateService;
import com.evvaria.android.Stations;
import com.evvaria.android.model.StationListItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class WatchNotificationsServiceTest extends AppTestCase {

    /**
     * Matches the exact name over every station of the station service. An unknown name throws
     * AssertionError carrying that name, so a renamed fixture fails at once instead of passing
     * null on.
     */
    private StationListItem station(String name) {
        for (StationListItem station : app.getStationService().getAllStations()) {
            if (station.getName().equals(name)) {
                return station;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * The fix sits exactly on the station's coordinates, so that station is as near to it as a
     * stop can be.
     */
    private static Location fixAt(StationListItem station) {
        return at(station.getLocation().getLatitude(), station.getLocation().getLongitude());
    }

    @Test
    public void sendsDeparturesOfStoredStopsNearbyToWatch() throws Exception {
        installNetwork("zh");
        StationListItem hb = station("Zürich HB");
        WatchNotificationsStorage storage = app.getWatchNotificationsStorage();
        // The TimeIntervalModel arguments run hourFrom, hourTo, minuteFrom, minuteTo, all-day
        // flag, weekdays, so Zürich HB gets 0 to 24 with the all-day flag set and no weekdays.
        storage.add(new NotificationListItem(hb, new TimeIntervalModel(0, 24, 0, 0, true, new ArrayList<Integer>())));
        // Central and Oerlikon have no window, yet the final assertion expects Central and not
        // Oerlikon. Neither the window nor the storage alone decides which stops are sent.
        storage.add(new NotificationListItem(station("Central"), null));
        storage.add(new NotificationListItem(station("Oerlikon"), null));
        // a stop that the installed timetable no longer has
        storage.add(new NotificationListItem(new StationListItem(0, "Sihlpost", "Zürich", null, null, 500, true, "8591099", null,
                hb.getLocation().getLatitude() + 0.001, hb.getLocation().getLongitude()), null));
        // The list is saved before any service starts, so the path below runs against written
        // storage.
        storage.save();
        // The preference and the location permission are both set before the broadcast, so the
        // whole start path runs with them in place.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_watch_notifications", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The last known GPS location is already Zürich HB here, so no live update is needed,
        // unlike the next test.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fixAt(hb));

        // Robolectric records started services without running them. Each recorded intent is
        // therefore built into the named service by hand.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<WatchNotificationsService> service = Robolectric.buildService(WatchNotificationsService.class, start).create().startCommand(0, 1);
        // The second recorded start is the intent the watch service sends onward, and it is
        // replayed into NotificationUpdateService.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent delivered = shadowOf(app).getNextStartedService();
        service.destroy();
        Robolectric.buildService(NotificationUpdateService.class, delivered).create().startCommand(0, 1);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertNotNull(notification);
        // The Stations extra is read back from the intent saved in the first action's pending
        // intent.
        Stations stations = (Stations) shadowOf(notification.actions[0].actionIntent).getSavedIntent().getSerializableExtra("stations");
        assertEquals("Zürich, Zürich HB", stations.getActiveStation());
        List<String> names = new ArrayList<>();
        for (Departures departures : stations.getStationDepartures()) {
            names.add(departures.getCurrentStation());
            assertFalse(departures.getDepartureItems().isEmpty());
        }
        // Zürich HB comes first and is the active station. Each listed stop must have at least one
        // departure.
        assertEquals("[Zürich, Zürich HB, Zürich, Central]", names.toString());
    }

    @Test
    public void firstFixWithoutLastKnownLocationReachesService() throws Exception {
        installNetwork("zh");
        StationListItem hb = station("Zürich HB");
        app.getWatchNotificationsStorage().add(new NotificationListItem(hb, null));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_watch_notifications", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The service is built without a start intent, and no last known location is set.
        ServiceController<WatchNotificationsService> service = Robolectric.buildService(WatchNotificationsService.class).create().startCommand(0, 1);
        // simulateLocation only reaches registered listeners, so the fix is sent after the service
        // has asked for updates.
        waitFor(() -> !locationManager.getLocationUpdateListeners().isEmpty());
        locationManager.simulateLocation(fixAt(hb));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        service.destroy();
        Intent delivered = shadowOf(app).getNextStartedService();
        assertNotNull(delivered);
        // The onward intent carries the Wearable data-changed action.
        assertEquals("com.google.android.gms.wearable.DATA_CHANGED", delivered.getAction());
    }

    /**
     * Builds one Central item whose window runs from hourFrom:minuteFrom to hourTo:minuteTo, with
     * the all-day flag off and no weekdays. It returns the service's static check for the current
     * local time.
     */
    private static boolean activeNow(int hourFrom, int minuteFrom, int hourTo, int minuteTo) {
        StationListItem central = new StationListItem(2, "Central", "Zürich", null, null, 500, true, "8591002", null, 47.378, 8.544);
        return WatchNotificationsService.isNotificationEnabledInTimeInterval(Collections.singletonList(
                new NotificationListItem(central, new TimeIntervalModel(hourFrom, hourTo, minuteFrom, minuteTo, false, new ArrayList<Integer>()))));
    }

    @Test
    public void timeWindowKeepsItsMinuteBounds() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // local time 10:05
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // The offset in minutes is 605 minus the current UTC minute of the day, so local time
            // reads 10:05. At 14:30 UTC the offset is 605 − 870 = −265 minutes, and 14:30 − 4:25
            // gives 10:05. Multiplying by 60000 turns minutes into milliseconds.
            TimeZone.setDefault(new SimpleTimeZone((605 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE)) * 60000, "test"));
            // 10:20–11:30 starts after 10:05, 9:00–10:00 ends before it, and 9:30–10:10 contains
            // it. Dropping either minute bound would flip one of these three results.
            assertFalse(activeNow(10, 20, 11, 30));
            assertFalse(activeNow(9, 0, 10, 0));
            assertTrue(activeNow(9, 30, 10, 10));
        } finally {
            // Restored in finally, so a failed assertion does not leave later tests in the shifted
            // zone.
            TimeZone.setDefault(zone);
        }
    }
}
