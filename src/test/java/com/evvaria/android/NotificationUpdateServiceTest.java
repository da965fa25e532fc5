/*
 * Checks the wearable notification path end to end: a stations list serialized into a data item
 * starts NotificationUpdateService, which posts a notification titled after the active station.
 * The test opens the notification's display intent as an activity to read its departure rows, then
 * follows its first action to the station picker. Finally it puts a stations list that lacks the
 * active station, to show that the posted notification is kept.
 */
package com.evvaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Calendar;

public class NotificationUpdateServiceTest extends AppTestCase {

    /**
     * Every departure gets the same line colours; only the line, the destination and the time in
     * seconds since midnight vary between rows.
     */
    private static DepartureItem departure(String line, String destination, long time) {
        return new DepartureItem(line, "#0066cc", "#ffffff", destination, time);
    }

    /**
     * Looks up the notification by its fixed id, so each call sees the latest one the app posted.
     */
    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Constants.NOTIFICATION_ID);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void watchShowsDeparturesOfActiveStationAndSwitchesStation() throws Exception {
        Calendar calendar = Calendar.getInstance();
        // Departure times are seconds since local midnight, so now is built from the hour, minute
        // and second; 14:05:30, for example, gives 14*3600 + 5*60 + 30 = 50730.
        long now = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
        // The first departure left two minutes ago. The later ones are 330 and 930 seconds away,
        // five and a half and fifteen and a half minutes, which the rows show as 5' and 15'.
        Stations stations = new Stations("Zürich, Zürich HB", Arrays.asList(
                new Departures("Zürich, Zürich HB", Arrays.asList(departure("4", "Stadelhofen Zürich", now - 120),
                        departure("4", "Stadelhofen Zürich", now + 330), departure("31", "Bellevue Zürich", now + 930))),
                new Departures("Zürich, Central", Arrays.asList(departure("4", "Zürich HB Zürich", now + 450)))));
        PutDataMapRequest request = PutDataMapRequest.create(Constants.NOTIFICATION_PATH);
        request.getDataMap().putString("stations", DeparturesSerializer.serializeStations(stations));
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        client.connect();
        Wearable.DataApi.putDataItem(client, request.asPutDataRequest());
        // Putting the data item leaves a start of NotificationUpdateService queued on the app; the
        // test takes that intent and runs the service's start itself.
        Robolectric.buildService(NotificationUpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        Notification notification = notification();
        assertEquals("Zürich, Zürich HB", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent display = shadowOf(new Notification.WearableExtender(notification).getDisplayIntent()).getSavedIntent();
        NotificationDisplayActivity shown = Robolectric.buildActivity(NotificationDisplayActivity.class, display).setup().get();
        assertEquals("Zürich, Zürich HB", text(shown.getWindow().getDecorView(), R.id.title));
        LinearLayout rows = (LinearLayout) shown.findViewById(R.id.departures_container);
        // The departure already gone keeps its row but hides it, so the first visible departure
        // sits at index 1.
        assertEquals(View.GONE, rows.getChildAt(0).getVisibility());
        assertEquals("4 Stadelhofen Zürich 5'", text(rows.getChildAt(1), R.id.departure_line) + " "
                + text(rows.getChildAt(1), R.id.departure_station) + " " + text(rows.getChildAt(1), R.id.departure_time));
        assertEquals("15'", text(rows.getChildAt(2), R.id.departure_time));

        // The first action carries the intent of ChangeLocationActivity. Picking its second
        // station row makes that station active, finishes the picker and updates the
        // notification's title.
        Intent change = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        ChangeLocationActivity location = Robolectric.buildActivity(ChangeLocationActivity.class, change).setup().get();
        ((LinearLayout) location.findViewById(R.id.stations_container)).getChildAt(1).performClick();
        assertTrue(location.isFinishing());
        assertEquals("Zürich, Central", notification().extras.getString(Notification.EXTRA_TITLE));

        // stations without their active station: the item is dropped, the notification stays
        request.getDataMap().putString("stations", "{\"departures\":[]}");
        Wearable.DataApi.putDataItem(client, request.asPutDataRequest());
        Robolectric.buildService(NotificationUpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals("Zürich, Central", notification().extras.getString(Notification.EXTRA_TITLE));
    }
}
