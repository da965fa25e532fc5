/*
 * Keeps the watch-notification entries, each a station with an optional time interval, both in
 * memory and in the JSON file "notifications.json" through AndroidFileStorage. get loads the file
 * lazily the first time and caches the list. add appends to that cached list, and save writes it
 * back by deleting the old file and storing a newly serialized one. The file holds
 * {"stations":[...]}, where each item has name, place and referenceId, optional coordinates and an
 * optional "interval" object.
 */
package com.evvaria.android.ui.settings;

import android.text.TextUtils;
import android.util.Log;

import com.albedor.android.girders.core.io.file.AndroidFileStorage;
import com.albedor.android.girders.core.io.file.FileStorageException;
import com.evvaria.android.model.GeoPoint;
import com.evvaria.android.model.StationListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchNotificationsStorage {

    private static final String LOG_TAG = "WatchNotificationsStor";

    private static final String FAV_STATIONS_FILEPATH = "notifications.json";

    private AndroidFileStorage fsFileStorage;

    /**
     * Stays null until a read succeeds or add creates it; get, add and save all share this list.
     */
    private List<NotificationListItem> notifications;


    public WatchNotificationsStorage() {
        fsFileStorage = new AndroidFileStorage();
    }

    /*
    Return a list of WatchNotification objects to be used in UI and other parts of the application
     */
    public List<NotificationListItem> get() {
        // The file is read only while the cache is null, so a missing or unreadable file is tried
        // again on each call.
        if (notifications == null) {
            notifications = read();
        }
        // When nothing has loaded, a new empty list is returned but not cached, so changes to it
        // are never saved; add is the way to create the stored list.
        return notifications == null ? new ArrayList<NotificationListItem>() : notifications;
    }

    public void save() {
        // Writes the cached list; does nothing when nothing has been loaded or added.
        save(notifications);
    }

    // Add to existing list; call save() to persist
    public void add(NotificationListItem notification) {
        get();
        if (notifications == null) {
            notifications = new ArrayList<>();
        }
        notifications.add(notification);
    }

    private void save(List<NotificationListItem> watchNotifications) {
        // A null list leaves the file untouched.
        if (watchNotifications == null) {
            return;
        }

        String fileContents = null;
        try {
            fileContents = serializeStations(watchNotifications);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while serializing stations", e);
        }

        try {
            // The old file is deleted before the new one is written; errors here are logged and
            // the write still goes ahead.
            if (fsFileStorage.exists(FAV_STATIONS_FILEPATH)) {
                fsFileStorage.delete(FAV_STATIONS_FILEPATH);
            }
        } catch (FileStorageException e) {
            Log.e(LOG_TAG, "Error while checking if stations file exists on disk", e);
        }

        // Content is stored only when serialization produced non-empty text.
        if (!TextUtils.isEmpty(fileContents) && fileContents != null) {
            try {
                // getBytes here and new String in read both use the platform default charset.
                fsFileStorage.store(FAV_STATIONS_FILEPATH, fileContents.getBytes());
            } catch (FileStorageException e) {
                Log.e(LOG_TAG, "Error while saving stations to disk", e);
            }
        }

        this.notifications = watchNotifications;
    }

    private List<NotificationListItem> read() {

        // read file

        byte[] fileContents = null;

        try {
            // If the file is missing, fileContents stays null, a warning is logged and read
            // returns null.
            if (fsFileStorage.exists(FAV_STATIONS_FILEPATH)) {
                fileContents = fsFileStorage.read(FAV_STATIONS_FILEPATH);
            }
        } catch (FileStorageException e) {
            Log.e(LOG_TAG, "Error while checking if stations file exists on disk", e);
        }

        String notificationsJson = null;

        if (fileContents != null) {
            notificationsJson = new String(fileContents);
        } else {
            Log.w(LOG_TAG, "File was empty on disk");
        }

        // Parse errors are logged and read returns null, so get then returns an empty list.
        if (!TextUtils.isEmpty(notificationsJson)) {
            try {
                return deserializeStations(notificationsJson);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Error while deserializing stations file", e);
            }
        }

        return null;
    }

    /**
     * Method creates a JSON String out of a list of {@link NotificationListItem }.
     *
     * @param stations the list that should be converted to a string
     * @return created String
     */
    private static String serializeStations(List<NotificationListItem> stations) throws JSONException {
        // Example shape:
        // {"stations":[{"name":..,"place":..,"referenceId":..,"latitude":..,"longitude":..,"elevation":..,"interval":{"hourFrom":8,"hourTo":17,"minuteFrom":30,"minuteTo":15,"allDay":false,"days":[2,3]}}]}.
        final JSONObject stationsContainingJson = new JSONObject();
        final JSONArray stationsJsonArray = new JSONArray();

        for (NotificationListItem notification : stations) {
            final StationListItem station = notification.getStation();
            final JSONObject json = new JSONObject();
            json.put("name", station.getName());
            json.put("place", station.getPlace());
            json.put("referenceId", station.getReferenceId());

            final GeoPoint location = station.getLocation();
            if (location != null) {
                json.put("latitude", location.getLatitude());
                json.put("longitude", location.getLongitude());
                json.put("elevation", location.getElevation());
            }

            // Save interval if it exists
            final TimeIntervalModel timeInterval = notification.getTimeInterval();
            // Entries without an interval are written without an "interval" key and read back with
            // a null interval, which the service treats as always active.
            if (timeInterval != null) {
                final JSONObject intervalJson = new JSONObject();
                json.put("interval", intervalJson);
                intervalJson.put("hourFrom", timeInterval.getHourFrom());
                intervalJson.put("hourTo", timeInterval.getHourTo());
                intervalJson.put("minuteFrom", timeInterval.getMinuteFrom());
                intervalJson.put("minuteTo", timeInterval.getMinuteTo());
                intervalJson.put("allDay", timeInterval.isAllDay());

                // "days" is left out for an empty list and read back as an empty list, which means
                // every day.
                if (timeInterval.getWeekdaysList() != null && !timeInterval.getWeekdaysList().isEmpty()) {
                    final JSONArray daysArray = new JSONArray();
                    for (Integer day : timeInterval.getWeekdaysList()) {
                        daysArray.put(day);
                    }
                    intervalJson.put("days", daysArray);
                }
            }
            stationsJsonArray.put(json);
        }

        stationsContainingJson.put("stations", stationsJsonArray);
        return stationsContainingJson.toString();
    }

    /**
     * Method creates a List of {@link NotificationListItem } out of a JSON String.
     *
     * @param stations JSON as String
     * @return list of NotificationListItems extracted from JSON string
     */
    private static List<NotificationListItem> deserializeStations(String stations) throws JSONException {
        final List<NotificationListItem> notifications = new ArrayList<>();

        final JSONObject stationsJson = new JSONObject(stations);
        final JSONArray entries = stationsJson.getJSONArray("stations");

        for (int i = 0; i < entries.length(); i++) {
            final JSONObject station = entries.getJSONObject(i);
            final String name = station.getString("name");
            final String place = station.getString("place");
            final String referenceId = station.getString("referenceId");

            // These three keys are required: getDouble throws JSONException when one is missing,
            // and then nothing from the file is loaded.
            final double latitude = station.getDouble("latitude");
            final double longitude = station.getDouble("longitude");
            final double elevation = station.getDouble("elevation");
            final GeoPoint location = new GeoPoint(latitude, longitude, elevation);

            TimeIntervalModel timeIntervalModel = null;
            if (station.has("interval")) {
                final JSONObject intervalJson = station.getJSONObject("interval");
                int hourFrom = intervalJson.getInt("hourFrom");
                int hourTo = intervalJson.getInt("hourTo");
                int minuteFrom = intervalJson.getInt("minuteFrom");
                int minuteTo = intervalJson.getInt("minuteTo");
                // optBoolean gives false when "allDay" is absent, but the four time keys are
                // required.
                boolean allDay = intervalJson.optBoolean("allDay");
                List<Integer> daysList = new ArrayList<>();
                final JSONArray days = intervalJson.optJSONArray("days");
                if (days != null) {
                    for (int j = 0; j < days.length(); j++) {
                        daysList.add(days.getInt(j));
                    }
                }
                // Create interval from json
                timeIntervalModel = new TimeIntervalModel(hourFrom, hourTo, minuteFrom, minuteTo, allDay, daysList);
            }
            // create station list item out of json data
            final StationListItem stationListItem = new StationListItem(0, name, place, null, null, 0, true, referenceId, null, location.getLatitude(), location.getLongitude());
            // apply entries to main model
            final NotificationListItem notification = new NotificationListItem(stationListItem, timeIntervalModel);

            notifications.add(notification);
        }

        return notifications;
    }

}
