/*
 * Home-screen widget that lists up to five upcoming departures for a station stored per widget id
 * in preferences. Each update first finds an active schedule containing the station and draws
 * departures from the local database. If real-time download is enabled, it also starts a
 * background server query. When that query succeeds, updateWidget runs again with the result and
 * updatedFromServer set, which blocks a second query, and a non-empty server list replaces the
 * database list. The refresh button broadcasts a custom action back to this provider, which reruns
 * the update for every widget id of this class.
 */
package com.evvaria.android.ui.stations.departure;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.common.util.concurrent.FutureCallback;
import com.evvaria.android.App;
import com.evvaria.android.R;
import com.evvaria.android.core.TimeUtils;
import com.evvaria.android.model.BasicSchedule;
import com.evvaria.android.model.DepartureListItem;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.network.schedule.DeparturesFromServer;
import com.evvaria.android.service.schedule.BasicScheduleDatabaseService;

import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.Callable;

public class DeparturesWidgetProvider extends AppWidgetProvider {
    private static final String LOG_TAG = "DeparturesWidgetPro";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, false, null);
        }
    }

    private void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, boolean updatedFromServer,
            final DeparturesFromServer departuresFromServer) {
        // Null when no station was stored for this widget. In that case no schedule is looked up
        // and the "no station" container is shown.
        final String stationId = getStoredStationId(appWidgetId);
        Log.i(LOG_TAG, "Updating widget " + appWidgetId + ", station " + stationId);
        // One timestamp is shared by the schedule lookup, the database query, the server request,
        // the "updated" label and the minutes-left column, so all of them agree.
        final long timestamp = TimeUtils.getTimeWithoutSeconds(System.currentTimeMillis());
        final BasicSchedule schedule = getSchedule(stationId, timestamp);
		String stationName = "";
        DepartureListItem[] departures = null;
        if (schedule != null) {
            int stationIdInt = getStationId(schedule, stationId);
            
            // -1 means the schedule has no such station; departures then stay null unless the
            // server supplies some.
            if (stationIdInt != -1) {
                DepartureListItem[] departuresFromDb = getDeparturesFromDb(timestamp, stationIdInt, schedule);
                stationName = App.getInstance().getScheduleDatabaseService().getStationName(schedule, stationIdInt);
                departures = departuresFromDb;
            }

            // Only the first pass queries the server. The callback calls back in with
            // updatedFromServer true, so a null server result still cannot start another query and
            // the two calls never loop.
            if (departuresFromServer == null && isRealTimeEnabled() && !updatedFromServer) {
                App.getInstance().getDispatcher().execute(new Callable<DeparturesFromServer>() {
                    @Override
                    public DeparturesFromServer call() throws Exception {
                        return getDeparturesFromServer(schedule, stationId, timestamp);
                    }
                }).resultTo(new FutureCallback<DeparturesFromServer>() {
                    @Override
                    public void onSuccess(DeparturesFromServer result) {
                        updateWidget(context, appWidgetManager, appWidgetId, true, result);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.e(LOG_TAG, "Error getting departures from server", t);
                    }
                });
            }
            // On the first pass the server argument is null, so the widget is drawn at once from
            // database data and redrawn when the server answers.
            departures = mergeDepartures(departures, departuresFromServer);
        }

        // An empty array lets the view code test only length, covering both a missing station and
        // a missing schedule.
        if (departures == null) {
            departures = new DepartureListItem[0];
        }
        Log.i(LOG_TAG, "Widget " + appWidgetId + " departures " + departures.length);
        updateWidget(context, appWidgetManager, stationId, stationName, departures, appWidgetId,timestamp);
    }

    /**
     * Returns the first active schedule that contains the given station, or null.
     */
    private BasicSchedule getSchedule(String stationId, long timestamp) {
        BasicSchedule schedule = null;
        if (stationId != null) {
            List<Schedule> activeSchedules = App.getInstance().getScheduleManager().getActiveSchedules(timestamp);
            if (activeSchedules != null) {
                final BasicScheduleDatabaseService databaseService = App.getInstance().getScheduleDatabaseService();
                for (Schedule activeSchedule : activeSchedules) {
                    int result = databaseService.getStationId(activeSchedule, stationId);
                    if (result != -1) {
                        schedule = activeSchedule;
                        break;
                    }
                }
            }
        }
        return schedule;
    }

    private int getStationId(BasicSchedule schedule, String station) {
        return App.getInstance().getScheduleDatabaseService().getStationId(schedule, station);
    }

    private DepartureListItem[] getDeparturesFromDb(long timestamp, int stationId, BasicSchedule schedule) {
        final BasicScheduleDatabaseService databaseService = App.getInstance().getScheduleDatabaseService();
        // First queries a window of 30. If that yields fewer than five rows (the widget's row
        // count), it queries 4 × 30 = 120 instead.
        DepartureListItem[] departures = databaseService.getDepartures(schedule, stationId, timestamp, -1, 30, schedule.getFrom(), schedule.getTo());

        if (departures.length < 5) {
            departures = databaseService.getDepartures(schedule, stationId, timestamp, -1, 4 * 30, schedule.getFrom(), schedule.getTo());
        }
        return departures;
    }

    /**
     * Runs on the dispatcher thread. MalformedURLException is logged and turned into null. Other
     * exceptions leave call() and reach onFailure.
     */
    private DeparturesFromServer getDeparturesFromServer(BasicSchedule schedule, String stationId, long timestamp) {
        DeparturesFromServer departuresFromServer = null;
        try {
            // The schedule comes from the getActiveSchedules list of Schedule objects, so the cast
            // holds.
            departuresFromServer = App.getInstance().getDeparturesService().getRealTimeDepartures((Schedule) schedule, stationId, timestamp, 0, 90);
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Error getting real-time departures", e);
        }
        return departuresFromServer;
    }

    /**
     * The server list replaces the database list whole, with no per-item merging. A null or empty
     * server list falls back to the database list, which may itself be null.
     */
    private DepartureListItem[] mergeDepartures(DepartureListItem[] departuresFromDb, DeparturesFromServer departuresFromServer) {
        DepartureListItem[] departures;
        DepartureListItem[] departuresFromServerArray = null;
        if (departuresFromServer != null) {
            departuresFromServerArray = departuresFromServer.getDepartures();
        }

        if (departuresFromServerArray != null && departuresFromServerArray.length != 0) {
            departures = departuresFromServerArray;
        } else {
            departures = departuresFromDb;
        }
        return departures;
    }
    
    private void updateWidget(Context context, AppWidgetManager appWidgetManager, String stationId, String stationName, 
            DepartureListItem[] departures, int appWidgetId,long timestamp) {
        
        // The same intent backs the settings and select-station buttons. Using the widget id as
        // request code, together with FLAG_CANCEL_CURRENT, keeps each widget's intent and its
        // widgetId extra apart, because PendingIntent matching ignores extras.
        Intent selectStationIntent = new Intent(context, DeparturesWidgetConfigureActivity.class);
        selectStationIntent.putExtra("widgetId", appWidgetId);
        selectStationIntent.putExtra("selectStationWidget", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, selectStationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_departures);

        updateViews.setOnClickPendingIntent(R.id.widgetSettingsButton, pendingIntent);
        updateViews.setOnClickPendingIntent(R.id.widgetRefreshButton, getPendingSelfIntent(context, REFRESH_CLICKED));
        updateViews.setOnClickPendingIntent(R.id.widgetSelectStationButton, pendingIntent);
        
        updateView(updateViews, stationName, departures,timestamp);        

        // No stored station shows the "no station" prompt. A station with no departures shows the
        // empty message with the value 2 passed to the string.
        if (stationId == null) {
            updateViews.setViewVisibility(R.id.widgetNoStationContainer, View.VISIBLE);
            updateViews.setViewVisibility(R.id.widgetEmptyContainer, View.GONE);
        } else {
            updateViews.setViewVisibility(R.id.widgetNoStationContainer, View.GONE);
            if (departures.length == 0) {
                updateViews.setViewVisibility(R.id.widgetEmptyContainer, View.VISIBLE);
                updateViews.setTextViewText(
                        R.id.widgetEmptyTextView,
                        App.getInstance().getString(R.string.no_departures_in_the_next_x_hours, Integer.valueOf(2)));
            } else {
                updateViews.setViewVisibility(R.id.widgetEmptyContainer, View.GONE);
            }
        }
        // The whole RemoteViews is pushed each time, so every view state set above must be set on
        // every update.
        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }

    /**
     * Custom broadcast action carried by the refresh button's intent and recognised in onReceive.
     */
    private static final String REFRESH_CLICKED = "evvariaRefreshC";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts, such as calling onUpdate; the
        // refresh action is handled afterwards.
        super.onReceive(context, intent);

        final String action = intent.getAction();
        if (REFRESH_CLICKED.equals(action)) {
            onUpdate(context);
        } 
    }
    
    /**
     * Rebuilds every widget of this provider class, since the refresh broadcast carries no widget
     * id.
     */
    private void onUpdate(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * The layout has five fixed rows; row n is filled when the array has more than n - 1 items.
     * Missing rows are made INVISIBLE rather than GONE, so they keep their space.
     */
    private void updateView(RemoteViews updateViews, String stationName, DepartureListItem[] departures, long timestamp) {
        updateViews.setTextViewText(R.id.widgetStation, stationName);
        updateViews.setTextViewText(
            R.id.widgetUpdated, App.getInstance().getString(
            R.string.updated) + " " + simpleDateFormat.format(Long.valueOf(timestamp)));

        if (departures.length > 0) {
            updateDepartureRow(updateViews, departures[0], R.id.widgetRow1Line, R.id.widgetRow1Station, R.id.widgetRow1Place, R.id.widgetRow1Time,
                    R.id.widgetRow1Container,timestamp);
            updateViews.setViewVisibility(R.id.widgetRow1Container, View.VISIBLE);
        } else {
            updateViews.setViewVisibility(R.id.widgetRow1Container, View.INVISIBLE);
        }
        if (departures.length > 1) {
            updateDepartureRow(updateViews, departures[1], R.id.widgetRow2Line, R.id.widgetRow2Station, R.id.widgetRow2Place, R.id.widgetRow2Time,
                    R.id.widgetRow2Container, timestamp);
            updateViews.setViewVisibility(R.id.widgetRow2Container, View.VISIBLE);
        } else {
            updateViews.setViewVisibility(R.id.widgetRow2Container, View.INVISIBLE);
        }
        if (departures.length > 2) {
            updateDepartureRow(updateViews, departures[2], R.id.widgetRow3Line, R.id.widgetRow3Station, R.id.widgetRow3Place, R.id.widgetRow3Time,
                    R.id.widgetRow3Container, timestamp);
            updateViews.setViewVisibility(R.id.widgetRow3Container, View.VISIBLE);
        } else {
            updateViews.setViewVisibility(R.id.widgetRow3Container, View.INVISIBLE);
        }
        if (departures.length > 3) {
            updateDepartureRow(updateViews, departures[3], R.id.widgetRow4Line, R.id.widgetRow4Station, R.id.widgetRow4Place, R.id.widgetRow4Time,
                    R.id.widgetRow4Container, timestamp);
            updateViews.setViewVisibility(R.id.widgetRow4Container, View.VISIBLE);
        } else {
            updateViews.setViewVisibility(R.id.widgetRow4Container, View.INVISIBLE);
        }
        if (departures.length > 4) {
            updateDepartureRow(updateViews, departures[4], R.id.widgetRow5Line, R.id.widgetRow5Station, R.id.widgetRow5Place, R.id.widgetRow5Time,
                    R.id.widgetRow5Container, timestamp);
            updateViews.setViewVisibility(R.id.widgetRow5Container, View.VISIBLE);
        } else {
            updateViews.setViewVisibility(R.id.widgetRow5Container, View.INVISIBLE);
        }
    }

    private void updateDepartureRow(RemoteViews updateViews, DepartureListItem departure, int lineView,
            int stationView, int placeView, int timeView, int containerView, long timestamp) {
        if (departure != null) {
            updateViews.setTextViewText(lineView, departure.getLineName());

            updateViews.setTextColor(lineView, departure.getLineNumberForeground());
            int lineNumberBackground = departure.getLineNumberBackground();
            updateViews.setInt(lineView, "setBackgroundColor", lineNumberBackground);

            // setBackgroundResource overrides the plain white colour set above, giving white
            // badges a drawable background instead.
            if (0xFFFFFFFF == lineNumberBackground) {
                updateViews.setInt(lineView, "setBackgroundResource", R.drawable.black_border);
            }

            updateViews.setTextViewText(stationView, departure.getTitle());
            updateViews.setTextViewText(placeView, departure.getSubtitle());

            // The shown minutes use the scheduled seconds plus the real-time difference, the same
            // sum the list adapter uses.
            int realTimeDepartureTime = departure.getDepartureTime() + departure.getRealTimeDifferenceInSeconds();
            updateViews.setTextViewText(timeView, calcTimeInMinutes(realTimeDepartureTime,timestamp));
        } else {
            updateViews.setViewVisibility(containerView, View.INVISIBLE);
        }
    }

    /**
     * Explicit broadcast to this provider class carrying the given action. Request code 0 is
     * shared by every widget, because refresh updates them all.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Minutes left are (departure seconds − seconds since midnight now) / 60, clamped at 0. For
     * example, 36150 − 36000 = 150 gives "2'", and a departure already past gives "0'".
     */
    private String calcTimeInMinutes(long departureSeconds,long timestampInMillis) {
        long seconds = TimeUtils.getSecondsSinceMidnightFromTimestamp(timestampInMillis);
        
        long minutes = (departureSeconds - seconds) / 60;
        
        if(minutes < 0) {
            minutes = 0;
        }

        return String.valueOf(minutes) + "'";
    }

    /**
     * Key per widget, e.g. widget id 42 is stored under "widget_42".
     */
    public static final String STORED_STATION_PREFERENCES_KEY = "widget_";
    /**
     * Used only for the "updated" label; DateFormat.format accepts the Long as epoch milliseconds.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

    public static String getStoredStationId(int appWidgetId) {
        String key = STORED_STATION_PREFERENCES_KEY + appWidgetId;
        return App.getInstance().getSharedPreferencesStorage().readString(key, null);
    }

    public static void setStoredStationId(int appWidgetId, String stationId) {
        String key = STORED_STATION_PREFERENCES_KEY + appWidgetId;
        App.getInstance().getSharedPreferencesStorage().storeString(key, stationId);
    }

    /**
     * A missing preference counts as enabled, because the default passed is true.
     */
    public boolean isRealTimeEnabled() {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
            return sharedPreferences.getBoolean("download_real_time_data", true);
        }
}
