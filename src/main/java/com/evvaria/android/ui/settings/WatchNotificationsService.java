/*
 * Runs in the background while the watch-notification preference is on. Once a minute it checks
 * whether any saved station entry is active for the current weekday and time, and if one is, it
 * starts a location request. When a fix arrives it collects the saved stations within 500 m and
 * looks up upcoming departures for them in every active schedule. It then sends the result as a
 * JSON string in a Wearable data item. The serviceStarted flag, set in onStartCommand and cleared
 * in onDestroy, ends the minute loop, and the location service is stopped after each fix or
 * failure so that the next tick can start it again.
 */
package com.evvaria.android.ui.settings;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.evvaria.android.App;
import com.evvaria.android.DepartureItem;
import com.evvaria.android.Departures;
import com.evvaria.android.DeparturesSerializer;
import com.evvaria.android.R;
import com.evvaria.android.Stations;
import com.evvaria.android.model.DepartureListItem;
import com.evvaria.android.model.GeoPoint;
import com.evvaria.android.model.StationListItem;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.service.location.location.LocationService;
import com.evvaria.android.service.location.location.LocationServiceConfig;
import com.evvaria.android.service.location.location.LocationServiceListener;
import com.evvaria.android.ui.home.HomeActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Registers itself as the Google API connection callbacks, which only log, as the location
 * listener and as a data-item result callback.
 */
public class WatchNotificationsService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationServiceListener, ResultCallback<DataApi.DataItemResult> {

    private static final String LOG_TAG = "WatchNotificationsServ";

    /**
     * Id of the ongoing notification shown while the service runs
     */
    private static final int NOTIFICATION_ID = 2346083;

    /**
     * stations within this radius (in meters) of the user's current location are added to notifications
     */
    private static final int NEARBY_STATION_RADIUS = 500;
    /**
     * Created in onCreate with this service as its listener; started by the minute loop and
     * stopped on each location result or failure and in onDestroy.
     */
    private LocationService locationService;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Set true on each start command and false in onDestroy; the worker loop quits its looper on
     * the first tick that sees it false.
     */
    private boolean serviceStarted;
    private SharedPreferences sharedPreferences;


    @Override
    public void onCreate() {
        super.onCreate();

        // The client is built here but connected only in onStartCommand and disconnected in
        // onDestroy.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

        final LocationServiceConfig config = LocationServiceConfig.getDefault();

        locationService = new LocationService(getApplicationContext(), this, config);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceStarted = true;
        // connect is called on every start command, including when the preference turns out to be
        // off and the service stops itself.
        mGoogleApiClient.connect();

        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
        // Only start service if it was previously enabled
        boolean enable = this.sharedPreferences.getBoolean("enable_watch_notifications", false);
        if (enable) {
            showNotification();
            // The check runs on its own thread with a Looper, so the posted Runnable can
            // reschedule itself without tying up the main thread.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    Looper.prepare();
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (!serviceStarted) {
                                // Quitting this looper makes Looper.loop below return, which ends
                                // the thread.
                                Looper.myLooper().quit();
                                return;
                            }
                            final List<NotificationListItem> watchNotifications = App.getInstance().getWatchNotificationsStorage().get();
                            // Check if the service can be run considering settings stored in watchNotifications
                            if (isNotificationEnabledInTimeInterval(watchNotifications)) {
                                // The location request starts only when at least one entry is
                                // active right now; otherwise this tick does nothing.
                                locationService.start();
                            }
                            // Re-posts the same Runnable every 60 000 ms; the first run happens as
                            // soon as the loop starts.
                            handler.postDelayed(this, 60 * 1000);
                        }
                    });
                    // location updates are delivered to this thread's looper
                    Looper.loop();
                }
            }).start();
        } else {
            // With the preference off, the service stops at once and no worker thread is started.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }

    private void showNotification() {
        try {
            final Intent notificationIntent = new Intent(this, HomeActivity.class);
            // Tapping the notification opens HomeActivity; FLAG_IMMUTABLE prevents the receiving
            // side from changing the wrapped intent.
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle(getText(R.string.app_name));
            builder.setContentText(getText(R.string.enable_watch_notifications_summary));
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(R.drawable.ic_pref_watch);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_pref_watch));
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(true);
            // startForeground posts the ongoing notification under NOTIFICATION_ID and moves the
            // service to the foreground.
            startForeground(NOTIFICATION_ID, builder.build());
        } catch (RuntimeException e) {
            // Any runtime failure while building or posting is only logged, and the service keeps
            // running without the notification.
            Log.e(LOG_TAG, "Error showing notification");
        }
    }

    /**
     * Returns true as soon as one entry matches: it has no interval, or its weekday is allowed and
     * it is either all-day or the current time lies within its inclusive range. A null or empty
     * list gives false.
     */
    public static boolean isNotificationEnabledInTimeInterval(List<NotificationListItem> watchNotifications) {
        if (watchNotifications == null || watchNotifications.isEmpty()) return false;
        // A single Calendar snapshot is taken, so every entry is tested against the same moment.
        final Calendar calendar = Calendar.getInstance();
        int currentHour;
        int currentMinute;
        int hourFrom;
        int hourTo;
        int minuteFrom;
        int minuteTo;
        for (NotificationListItem item : watchNotifications) {
            final TimeIntervalModel timeInterval = item.getTimeInterval();
            // No time model means always active
            if (timeInterval == null) {
                return true;
            }

            // Check if current day is enabled for notification
            final int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            final List<Integer> weekdaysList = timeInterval.getWeekdaysList();
            boolean weekdayOk = false;
            if (weekdaysList == null || weekdaysList.isEmpty()) {
                weekdayOk = true;
            } else {
                for (Integer timeIntervalWeekday : weekdaysList) {
                    // The Integer is unboxed before comparing; Calendar numbers Sunday as 1 and
                    // Saturday as 7.
                    if (timeIntervalWeekday == weekday) {
                        weekdayOk = true;
                        break;
                    }
                }
            }

            if (weekdayOk) {
                if (timeInterval.isAllDay()) {
                    return true;
                } else {
                    minuteFrom = timeInterval.getMinuteFrom();
                    minuteTo = timeInterval.getMinuteTo();
                    hourFrom = timeInterval.getHourFrom();
                    hourTo = timeInterval.getHourTo();

                    currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                    currentMinute = calendar.get(Calendar.MINUTE);
                    // For a window of 08:30–17:15: at 08:29 the hour passes but the minute check
                    // fails; at 12:00 both inner checks pass because the hour equals neither
                    // bound; at 17:15 it matches because both bounds are inclusive; at 17:16 it
                    // fails.
                    if (currentHour >= hourFrom && currentHour <= hourTo) {
                        if ((currentHour != hourFrom || currentMinute >= minuteFrom) && (currentHour != hourTo || currentMinute <= minuteTo)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Clearing the flag does not stop the worker at once; it quits on its next tick, up to a
        // minute later.
        serviceStarted = false;
        mGoogleApiClient.disconnect();
        locationService.stop();
        super.onDestroy();
    }

    private void buildWearableOnlyNotification(final Stations watchStationWithDepartures) {
        if (mGoogleApiClient.isConnected()) {
            // The data item is written at "/notification_path" with the JSON under the key
            // "stations"; the watch side has to read the same path and key.
            final PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/notification_path");
            // Build as string JSONArray of the list of stations departures for put into dataMap
            String stations = null;
            try {
                stations = DeparturesSerializer.serializeStations(watchStationWithDepartures);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            putDataMapRequest.getDataMap().putString("stations", stations);
            final PutDataRequest request = putDataMapRequest.asPutDataRequest();

            // The result callback logs either the failure status code or the number of station
            // departure lists that were sent.
            Wearable.DataApi.putDataItem(mGoogleApiClient, request).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                @Override
                public void onResult(final DataApi.DataItemResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.e(LOG_TAG, "buildWatchOnlyNotification(): Failed to set the data, " + "status: " + result.getStatus().getStatusCode());
                    } else {
                        Log.i(LOG_TAG, "Watch notification with " + watchStationWithDepartures.getStationDepartures().size() + " departures sent");
                    }
                }
            });
        } else {
            Log.e(LOG_TAG, "buildWearableOnlyNotification(): no Google API Client connection");
            // Without a connected client nothing is sent, and a short toast is shown instead.
            Toast.makeText(getApplicationContext(), "No connection to watch", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(LOG_TAG, "onConnected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(LOG_TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e(LOG_TAG, "Failed to connect to Google API Client");
    }


    @Override
    public void showLocationServicesDisabledMessage() {
        // When location services are off or no fix is found, only the location service is stopped;
        // the next minute tick starts it again if an entry is still active.
        locationService.stop();
    }

    @Override
    public void showLocationNotFoundMessage() {
        locationService.stop();
    }

    @Override
    public void showOutdatedLocationMessage() {
    }

    @Override
    public void receivedLocation(Location location, final boolean isLastLocation) {
        // Updates are stopped first, so each tick handles at most one fix.
        locationService.stop();
        Log.i(LOG_TAG, "Received location");
        final List<NotificationListItem> watchNotifications = App.getInstance().getWatchNotificationsStorage().get();
        if (watchNotifications != null) {
            // Get nearby stations from notifications
            final List<StationWithDistance> stationsNearby = new ArrayList<>();
            for (final NotificationListItem watchNotification : watchNotifications) {
                final StationListItem station = watchNotification.getStation();
                // distanceBetween writes the distance in meters to index 0 and, for an array of
                // two or more, the initial bearing to index 1.
                final float[] distance = new float[2];
                final GeoPoint stationLocation = station.getLocation();

                Location.distanceBetween(location.getLatitude(), location.getLongitude(), stationLocation.getLatitude(), stationLocation.getLongitude(), distance);
                // The cast truncates, so 499.8 m counts as 499 and is included, while 500.0 m is
                // excluded.
                if ((int) distance[0] < NEARBY_STATION_RADIUS) {
                    stationsNearby.add(new StationWithDistance(station, (int) distance[0]));
                }
            }
            if (stationsNearby.isEmpty()) {
                return;
            }
            // Sort stations by nearest first
            Collections.sort(stationsNearby);

            Log.i(LOG_TAG, "Found nearby stations:" + stationsNearby.size());
            final StationWithDistance userNearestStation = stationsNearby.get(0);

            // Get schedules active at the current time
            final List<Schedule> schedules = App.getInstance().getScheduleManager().getActiveSchedules((new Date()).getTime());

            // No active schedules
            if (schedules == null) {
                return;
            }

            // Create a list of LineDepartures for show as summary in notification
            final List<Departures> lineDepartures = new ArrayList<>();
            // Every active schedule is paired with every nearby station, so 2 schedules and 3
            // nearby stations can give up to 6 Departures entries, nearest first within each
            // schedule.
            for (Schedule schedule : schedules) {
                // Get departures only for stations that are for current schedule
                for (StationWithDistance stationWithDistance : stationsNearby) {
                    // StationListItems have no internal db id, get it
                    final StationListItem station = stationWithDistance.getStation();
                    // A result of -1 means the station does not exist in this schedule, and it is
                    // skipped.
                    int stationId = App.getInstance().getScheduleDatabaseService().getStationId(schedule, station.getReferenceId());
                    if (stationId != -1) {
                        // Departures are taken from the current time onward, within the schedule's
                        // from and to bounds.
                        DepartureListItem[] departures = App.getInstance().getScheduleDatabaseService().getDepartures(schedule, stationId, new Date().getTime(), 0, 30, schedule.getFrom(), schedule.getTo());
                        final String stationName = station.getDisplayName();
                        final List<DepartureItem> departure = convertToWatchDepartureModel(departures);
                        final Departures departureModel = new Departures(stationName, departure);
                        lineDepartures.add(departureModel);
                    }
                }
            }
            if (lineDepartures.size() > 0) {
                // The payload is titled with the nearest station's name but holds the departure
                // lists of all nearby stations.
                final Stations watchStationWithDepartures = new Stations(userNearestStation.getStation().getDisplayName(), lineDepartures);
                buildWearableOnlyNotification(watchStationWithDepartures);
            } else {
                Log.i(LOG_TAG, "No departures found for station: " + userNearestStation);
            }
        } else {
            Log.i(LOG_TAG, "No stations for watch defined");
        }
    }

    private List<DepartureItem> convertToWatchDepartureModel(DepartureListItem[] departures) {
        final List<DepartureItem> watchList = new ArrayList<>();
        int lineNumberBackground;
        int lineNumberForeground;
        String lineNumber;
        String destination;
        long departureTime;
        // For each departure, title and subtitle joined by a space form the destination, and both
        // line colors are turned into hex strings.
        for (DepartureListItem departure : departures) {
            lineNumberBackground = departure.getLineNumberBackground();
            lineNumberForeground = departure.getLineNumberForeground();
            lineNumber = departure.getLineName();
            destination = departure.getTitle() + " " + departure.getSubtitle();
            departureTime = departure.getDepartureTime();
            // Create model for the watch
            final DepartureItem watchDepartureModel = new DepartureItem(lineNumber, getHexColor(lineNumberBackground), getHexColor(lineNumberForeground), destination, departureTime);
            watchList.add(watchDepartureModel);
        }
        return watchList;
    }

    /**
     * Get hexadecimal color value for a color int
     */
    private String getHexColor(int color) {

        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        // Example: color 0xFF0A0B0C gives red 10, which becomes "a" and is padded to "0a", so the
        // result is "#0a0b0c". Alpha is dropped, and toHexString writes lowercase letters.
        return String.format("#%2s%2s%2s", padHexString(Integer.toHexString(r)), padHexString(Integer.toHexString(g)), padHexString(Integer.toHexString(b)));
    }

    private String padHexString(String s) {
        StringBuilder sb = new StringBuilder();
        sb.append(s);
        // Channel values run from 0 to 255, so each has at most two hex digits and one leading
        // zero is enough.
        if (sb.length() < 2) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    @Override
    public void onResult(final DataApi.DataItemResult dataItemResult) {
        final Status status = dataItemResult.getStatus();
        if (!status.isSuccess()) {
            Log.e(LOG_TAG, "Failed to set the data, " + "status: " + status.getStatusCode());
        }
    }

    private static class StationWithDistance implements Comparable<StationWithDistance> {

        private final StationListItem station;
        private final int distance;

        public StationWithDistance(StationListItem station, int distance) {
            this.station = station;
            this.distance = distance;
        }

        public StationListItem getStation() {
            return this.station;
        }

        public int getDistance() {
            return this.distance;
        }

        @Override
        public int compareTo(final StationWithDistance another) {
            // Sorts by ascending distance; all distances here are under 500, so the subtraction
            // cannot overflow.
            return this.distance - another.distance;
        }
    }
}
