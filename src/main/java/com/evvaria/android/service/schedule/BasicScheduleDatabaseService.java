/*
 * Reads stations, station groups, departures, stop sequences of a traversal and nearby stations
 * from per-schedule SQLite databases, and turns the rows into list item models. Each public method
 * first asks getDatabase for the schedule's database, which comes from the
 * ScheduleDatabaseManager. When there is no schedule or no database, most methods return an empty
 * result: an empty array, 0, -1 or null. A query that throws a RuntimeException is logged and
 * treated the same way as no rows. Line icons are drawn through the optional LineIconDrawer, and
 * line names and colors come from the LineManager. The four collaborators are fixed in the
 * constructor, and the class keeps no other state between calls.
 */
package com.evvaria.android.service.schedule;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.evvaria.android.core.ArrayUtils;
import com.albedor.android.girders.location.LocationUtils;
import com.evvaria.android.core.TimeUtils;
import com.evvaria.android.model.BasicSchedule;
import com.evvaria.android.model.DepartureListItem;
import com.evvaria.android.model.LineInfo;
import com.evvaria.android.model.ListItem;
import com.evvaria.android.model.NearbyStationListItem;
import com.evvaria.android.model.PearlChainListItem;
import com.evvaria.android.model.RecentStation;
import com.evvaria.android.model.RecentStationListItem;
import com.evvaria.android.model.StationListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads data from the schedule database.
 *
 */
public class BasicScheduleDatabaseService {

    /**
     * Tag used for every query error logged by this class.
     */
    private static final String LOG_TAG = "ScheduleDatabaseSer";

    /**
     * Amount of stations below which to preload station icons.
     */
    private static final int PRELOAD_STATION_ICONS_IF_LESS_STATIONS_THAN =
            50;

    /**
     * Used only to obtain Resources for the icon drawer.
     */
    private final Context context;

    /**
     * Source of the SQLiteDatabase for each schedule; this class does not open or close databases
     * itself.
     */
    private final ScheduleDatabaseManager databaseManager;

    /**
     * May be null; icon-drawing code checks for null, and items then get a null icon.
     */
    private final LineIconDrawer lineIconDrawer;

    /**
     * Passed through to the icon drawer and used by getDepartures for line names and colors, which
     * it skips when this is null.
     */
    private final LineManager lineManager;

    public BasicScheduleDatabaseService(final Context context,
                                        final ScheduleDatabaseManager databaseManager,
                                        final LineIconDrawer lineIconDrawer,
                                        final LineManager lineManager) {
        // Stores the collaborators as given, without null checks.
        this.context = context;
        this.databaseManager = databaseManager;
        this.lineIconDrawer = lineIconDrawer;
        this.lineManager = lineManager;
    }


    /**
     * Returns the database of the given schedule, as provided by the
     * {@link ScheduleDatabaseManager}.
     *
     * @return The database, or null if no schedule is set.
     */
    private SQLiteDatabase getDatabase(final BasicSchedule schedule) {
        // A null schedule never reaches the manager; callers turn the null database into their own
        // empty result.
        if (schedule == null) {
            // schedule is not set.
            return null;
        }
        return databaseManager.getDatabase(schedule);
    }


    /**
     * Returns number of available stations in the schedule.
     */
    public int getStationsCount(final BasicSchedule schedule) {
        SQLiteDatabase db = getDatabase(schedule);
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try  {
            // Counts active stations only, the same filter that getStations uses.
            cursor = db.rawQuery("SELECT count(*) FROM station where is_active = 1",
                    null);
        } catch (RuntimeException ex) {
            Log.e(LOG_TAG, "Error executing query", ex);
        }
        // A null cursor here means rawQuery threw and the error was logged above.
        if (cursor == null) {
            return 0;
        }
        int result = 0;
        // A count query yields one row, but the guard keeps the result at 0 if the cursor is
        // empty.
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }


    /**
     * Returns all available station groups. Could return empty list. The
     * returned
     * groups should be sorted according to their names' alphabetical order.
     *
     * @return A sorted list with station groups.
     */
    public ListItem[] getStationGroups(final BasicSchedule schedule) {
        SQLiteDatabase db = getDatabase(schedule);
        if (db == null) {
            return new ListItem[0];
        }
        Cursor cursor = null;
        try {
            // Groups are sorted case-insensitively and not filtered by any active flag.
            cursor = db.rawQuery("SELECT id, name FROM station_group ORDER BY "
                    + "name COLLATE NOCASE", null);
        } catch (RuntimeException ex) {
            Log.e(LOG_TAG, "Error executing query", ex);
        }
        if (cursor == null) {
            return new ListItem[0];
        }
        // The array is sized from the row count, so the index below fills each slot exactly once;
        // with no rows the array is empty.
        ListItem[] groups = new ListItem[cursor.getCount()];
        if (cursor.moveToFirst()) {
            int index = 0;
            do {
                // Despite the local names, these are the group's id and name.
                int stationId = cursor.getInt(0);
                String stationName = cursor.getString(1);
                groups[index] = new ListItem(stationId, stationName);
                index++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return groups;
    }


    /**
     * Returns all stations for the specified schedule. Result should not be
     * null. The stations are sorted based by their names' alphabetical order.
     *
     * @return A list of stations for the schedule or empty list if nothing is
     * found.
     */
    public StationListItem[] getStations(final BasicSchedule schedule,
                                         final boolean getLocation) {
        // -1 is the sentinel for "no group filter" in the overload below.
        return getStations(schedule, -1, getLocation);
    }

    /**
     * Returns all stations belong to specified station group. If no stations
     * could be found, an empty list will be returned. The returned stations
     * are sorted according to their alphabetical order. The
     * <code>stationGroupId</code> specifies the station group the returned
     * stations are supposed to belong to, if no station group id is specified
     * (stationGroupId == -1), all stations should be returned.
     *
     * @return A list of stations for the schedule and the provided station
     * group or
     * empty list if nothing is found.
     */
    public StationListItem[] getStations(final BasicSchedule schedule,
                                         final int stationGroupId,
                                         final boolean getLocation) {
        SQLiteDatabase db = getDatabase(schedule);
        if (db == null) {
            return new StationListItem[0];
        }
        StringBuilder query = new StringBuilder();
        // Two query shapes: all active stations, or active stations joined through the group
        // cross-reference table. The group id is an int appended into the SQL text, and both
        // shapes sort by name, ignoring case.
        if (stationGroupId == -1) {
            query.append("SELECT id,name,city,station_icon_desc,nearby_station_radius, has_complete_schedule, ref_id FROM ")
                    .append("station ").append("WHERE station.is_active = 1 ").append("ORDER BY station.name COLLATE NOCASE");
        } else {
            query.append("SELECT station.id,station.name,station.city,station.station_icon_desc,station.nearby_station_radius, station.has_complete_schedule, station.ref_id FROM ")
                    .append("station JOIN station_to_station_group_xref xref ").append("ON station.id = xref.station_id AND xref.station_group_id = ")
                    .append(stationGroupId).append(" AND station.is_active = 1").append(" ORDER BY station.name COLLATE NOCASE");
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query.toString(), null);
        } catch (RuntimeException ex) {
            Log.e(LOG_TAG, "Error executing query", ex);
        }
        if (cursor == null) {
            return new StationListItem[0];
        }
        // Icons are drawn only for short result sets. For example, 30 stations get icons, while 50
        // or more get a null icon and keep only stationIconDesc for drawing later.
        StationListItem[] stations = new StationListItem[cursor.getCount()];
        // Station icons are only preloaded for short lists.
        final boolean preloadStationsIcons =
                stations.length < PRELOAD_STATION_ICONS_IF_LESS_STATIONS_THAN;
        if (cursor.moveToFirst()) {
            int stationIndex = 0;
            Resources res = context.getResources();
            do {
                int stationId = cursor.getInt(0);
                String stationName = cursor.getString(1);
                String stationCity = cursor.getString(2);
                String stationIconDesc = cursor.getString(3);
                int stationSearchRadius = cursor.getInt(4);
                // Any positive has_complete_schedule value counts as true.
                boolean stationHasCompleteSchedule =
                        cursor.getInt(5) > 0;
                String stationRefId = cursor.getString(6);
                // NaN marks "no location" when getLocation is false.
                double northing = Double.NaN;
                double easting = Double.NaN;
                // Each row triggers a separate getStationLocation query, so a long list costs one
                // extra query per station. The stored northing and easting are converted from
                // CH1903 to WGS84, with index 0 and index 1 of the result used as northing and
                // easting.
                if (getLocation) {
                    double[] ch1903Coords = getStationLocation(schedule,
                            stationId);
                    double[] wgs84Coords =
                            LocationUtils.ch1903ToWgs84(
                                    ch1903Coords[0],
                                    ch1903Coords[1]);
                    northing = wgs84Coords[0];
                    easting = wgs84Coords[1];
                }
                Drawable icon = null;
                // Both the short-list condition and a drawer are needed before an icon is drawn.
                if (preloadStationsIcons && lineIconDrawer != null) {
                    // The lineIconDrawer might not be set.
                    icon = lineIconDrawer.drawLineIcon(
                            res, schedule, lineManager, stationIconDesc);
                }
                stations[stationIndex] = new StationListItem(stationId,
                        stationName, stationCity, icon, stationIconDesc,
                        stationSearchRadius, stationHasCompleteSchedule,
                        stationRefId, schedule, northing, easting);
                stationIndex++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return stations;
    }

    /**
     * Returns the id of the station that matches the provided
     * <code>stationReferenceId</code>. Or '-1' if the station not found.
     */
    public int getStationId(final BasicSchedule schedule,
                            final String stationReferenceId) {
        SQLiteDatabase db = getDatabase(schedule);
        if (db == null) {
            return -1;
        }
        Cursor cursor = null;
        try {
            // The reference id is bound as a parameter; the first matching row's id is returned,
            // and -1 stays when no row matches.
            cursor =
                    db.rawQuery("SELECT id FROM  station WHERE ref_id=?",
                            new String[]{stationReferenceId});
        } catch (RuntimeException ex) {
            Log.e(LOG_TAG, "Error executing query", ex);
        }
        if (cursor == null) {
            return -1;
        }
        int result = -1;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the name of the station which matches the provided id, followed
     * by its city if the city differs from the name. Or null if the station
     * is not found.
     */
    public String getStationName(final BasicSchedule schedule,
                                 final int stationId) {
        SQLiteDatabase db = getDatabase(schedule);
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Columns come back as city first, then name.
            cursor =
                    db.rawQuery("SELECT city, name FROM  station WHERE id=?",
                            new String[]{String.valueOf(stationId)});
        } catch (RuntimeException ex) {
            Log.e(LOG_TAG, "Error executing query", ex);
        }
        if (cursor == null) {
            return null;
        }
        String result = null;
        String stationCity = null;
        if (cursor.moveToFirst()) {
            stationCity = cursor.getString(0);
            result = cursor.getString(1);
        }
        cursor.close();
        // The city is appended only when it differs from the name. For example, name "Bahnhof"
        // with city "Bern" gives "Bahnhof, Bern", while a name and city that are both "Bern" give
        // "Bern". When no row matches, both are null and null is returned.
        if (stationCity != null && !stationCity.equals(result)) {
            result = result + ", " + stationCity;
        }
        return result;
    }

    /**
     * Find the city name of this station and return it. Returns null if the
     * station is not found.
     */
    public String getStationCity(final BasicSchedule schedule,
                                 final String stationReferenceId) {
        SQLiteDatabase db = getDatabase(schedule);
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Looks up by reference id, not by internal id; the first matching row's city wins.
            cursor =
                    db.rawQuery("SELECT city FROM  station WHERE ref_id=?",
                            new String[]{stationReferenceId});
        } catch (RuntimeException ex) {
            Log.e(LOG_TAG, "Error executing query", ex);
        }
        if (cursor == null) {
            return null;
        }
        String result = null;
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Appends one RecentStationListItem per matching database row to stationListItems and returns
     * nothing. Nothing is added when the schedule is null, the recent list is empty, or the query
     * fails.
     */
    public void getRecentStations(final BasicSchedule schedule,
                                  List<RecentStation> recentStations,
                                  String currentNetworkName,
                                  boolean isAddNetworkName,
                                  List<RecentStationListItem> stationListItems) {
        if (schedule == null || recentStations == null
                || recentStations.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getDatabase(schedule);
        StringBuilder stationQueryEntries = new StringBuilder();
        List<String> querySelectionArgs = new ArrayList<String>();
        int numStations = recentStations.size();
        // Builds one parenthesised condition per recent station, joined by OR, and adds the
        // arguments in the same order as the placeholders. For example, two stations where only
        // the second has a reference id give "(name=? AND city=?) OR (name=? AND city=? AND
        // ref_id=?)" with five arguments.
        for (int i = 0; i < numStations; i++) {
            RecentStation stationData = recentStations.get(i);
            String stationName = stationData.getStationName();
            String stationCity = stationData.getStationCity();
            if (i == 0) {
                stationData.getNetworkId();
            } else {
                stationQueryEntries.append(" OR ");
            }
            stationQueryEntries.append("(name=?");
            querySelectionArgs.add(stationName);
            stationQueryEntries.append(" AND city=?");
            querySelectionArgs.add(stationCity);
            String stationId = stationData.getStationReferenceId();
            // An empty or null reference id leaves the station matched by name and city alone.
            if (!TextUtils.isEmpty(stationId)) {
                stationQueryEntries.append(" AND ref_id=?");
                querySelectionArgs.add(stationId);
            }
            stationQueryEntries.append(")");
        }

        Cursor cursor = null;
        String query = "SELECT id, name, city, station_icon_desc, nearby_station_radius, has_complete_schedule, ref_id FROM " +
                " station " + "WHERE " +
                stationQueryEntries.toString();
        try {
            cursor = db.rawQuery(query, querySelectionArgs.toArray(
                    new String[querySelectionArgs.size()]));
        } catch (RuntimeException ex) {
            Log.e(LOG_TAG, "Error executing query", ex);
        }
        if (cursor == null) {
            return;
        }
        // Rows arrive in database order, not in the order of recentStations, and a station that no
        // longer matches simply produces no item.
        if (cursor.moveToFirst()) {
            Resources res = context.getResources();
            String localizedNetworkName = "";
            // When requested, the network name is appended to the displayed city, e.g. city "Bern"
            // and network "X" show "Bern (X)". The raw city is still passed separately to the
            // item.
            if (isAddNetworkName && currentNetworkName != null) {
                localizedNetworkName = " (" + currentNetworkName + ")";
            }
            do {
                int stationId = cursor.getInt(0);
                String stationName = cursor.getString(1);
                String stationCity = cursor.getString(2);
                String stationIconDesc = cursor.getString(3);
                int stationSearchRadius = cursor.getInt(4);
                boolean stationHasCompleteSchedule =
                        cursor.getInt(5) > 0;
                String stationRefId = cursor.getString(6);
                Drawable icon = null;
                // Unlike getStations, icons here are drawn for every row regardless of count.
                if (lineIconDrawer != null) {
                    // The lineIconDrawer might not be set.
                    icon = lineIconDrawer.drawLineIcon(
                            res, schedule, lineManager, stationIconDesc);
                }
                RecentStationListItem listItem =
                        new RecentStationListItem(stationId, stationName,
                                stationCity + localizedNetworkName, icon,
                                stationSearchRadius, stationHasCompleteSchedule,
                                schedule, stationCity, false, stationRefId);
                stationListItems.add(listItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Returns departures from stationId whose time falls within the window from
     * fromDepartureTimeInMinutes to toDepartureTimeInMinutes after the clock time of timestamp. A
     * trip counts only if its availability bitmask marks it as running on the matching day. Days
     * are counted from fromTimestamp, the start of the validity period that ends at toTimestamp.
     */
    public DepartureListItem[] getDepartures(final BasicSchedule schedule,
                                             final int stationId, final long timestamp,
                                             final int fromDepartureTimeInMinutes,
                                             final int toDepartureTimeInMinutes,
                                             long fromTimestamp, long toTimestamp) {
        SQLiteDatabase db = getDatabase(schedule);
        if (db == null) {
            return new DepartureListItem[0];
        }
        StringBuilder query = new StringBuilder();
        // Joins this station's schedule rows to their traversal and to the traversal's stop
        // station, which supplies the end station. It drops rows with time -1 and rows where this
        // station is the end station. stationId is an int appended into the SQL text.
        query.append("SELECT schedule.time, traversal.id, traversal.line_id, ").append("traversal.start_times, traversal.availability, traversal.vehicle_type, ")
                .append("station.id, station.name, station.city, traversal.low_platform").append(" FROM ").append("schedule JOIN traversal ON ").append("schedule.station_id = ")
                .append(stationId).append(" AND schedule.traversal_id = traversal.id ").append("JOIN station ON traversal.stop_station_id = station.id ")
                .append("WHERE schedule.time != -1 ").append("AND is_end_station != 1");
        String sql = query.toString();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
        } catch (RuntimeException ex) {
            Log.e(LOG_TAG, "Error executing query", ex);
        }
        if (cursor == null) {
            return new DepartureListItem[0];
        }
        Set<String> uniqueLineIds = new HashSet<String>();
        // The capacity is doubled because one row can produce several departures, one per start
        // offset.
        List<DepartureListItem> departureList =
                new ArrayList<DepartureListItem>(cursor.getCount() * 2);
        if (cursor.moveToFirst()) {
            // Days since the start of the schedule's validity period.
            final int dayCount =
                    (int) ((toTimestamp - fromTimestamp) / 86400000L);
            int fromDay = (int) ((timestamp - fromTimestamp) / 86400000L);
            // A timestamp before the validity period is clamped to day 0; one after its last day
            // returns no departures.
            if (fromDay < 0) {
                fromDay = 0;
            } else if (fromDay > dayCount) {
                cursor.close();
                return new DepartureListItem[0];
            }
            // Index of the requested day in the availability bits.
            final int todayIndex = fromDay + 2;
            // Minutes since midnight of the requested timestamp, e.g. 23:00 gives 1380.
            int currentDayTimeInMinutes =
                    TimeUtils.getSecondsSinceMidnightFromTimestamp(timestamp) / 60;
            // Window bounds are in minutes since that midnight. For example, 1380 with offsets 0
            // and 120 gives 1380 and 1500. Since 1500 is more than 1440, the window spills into
            // tomorrow with toTimeForTomorrow = 60.
            int fromTimeInMinutes = (currentDayTimeInMinutes + fromDepartureTimeInMinutes);
            int toTimeInMinutes = (currentDayTimeInMinutes + toDepartureTimeInMinutes);
            // The comparison is strict, so a window ending exactly at 1440 is not treated as
            // reaching tomorrow.
            boolean isToTomorrow = toTimeInMinutes > 24 * 60;
            int toTimeForTomorrow = 0;
            if (isToTomorrow) {
                toTimeForTomorrow = toTimeInMinutes - 24 * 60;
            }
            do {
                // rootTime is this station's minute within the trip, and each integer in
                // start_times is a trip start; their sum is one candidate departure minute.
                int rootTime = cursor.getInt(0);
                int traversalId = cursor.getInt(1);
                String lineId = cursor.getString(2);
                String controlTimes = cursor.getString(3);
                byte[] availability = cursor.getBlob(4);
                String vehicleType = cursor.getString(5);
                int endStationId = cursor.getInt(6);
                String endStationName = cursor.getString(7);
                String endStationCity = cursor.getString(8);
                boolean lowPlatform = cursor.getInt(9) > 0;
                final boolean runsToday =
                        checkAvailabilityForDay(availability, todayIndex);
                final boolean runsTomorrow = isToTomorrow
                        && checkAvailabilityForDay(availability, todayIndex + 1);
                final int yesterdayIndex = todayIndex - 1;
                // Yesterday is only consulted when fromDay is at least 1, because day 0 has no
                // earlier day in the period.
                final boolean runsYesterday = yesterdayIndex >= 2
                        && checkAvailabilityForDay(availability, yesterdayIndex);
                if (runsYesterday || runsToday || runsTomorrow) {
                    boolean wasOrIsValid = false;
                    // Each start offset is checked on its own, so one row may add several
                    // departures.
                    int[] splittedTimes = ArrayUtils.splitIntegersString(controlTimes);
                    for (int controlTime : splittedTimes) {
                        int currentTime = rootTime + controlTime;
                        // Check if the current time is from yesterday.
                        boolean isRunsYesterday = false;
                        // Past midnight, a trip that ran yesterday is shifted into today. For
                        // example, 1400 + 50 = 1450 becomes minute 10 today. When it did not run
                        // yesterday, the value stays above 1440 and is compared unchanged.
                        if (currentTime > 24 * 60 && runsYesterday) {
                            isRunsYesterday = true;
                            currentTime = currentTime - 24 * 60;
                        }
                        // Is the 'current time' (possibly from yesterday) in bounds.
                        boolean isMatchingRequest = false;
                        if (runsToday || isRunsYesterday) {
                            // The lower bound is exclusive and the upper bound inclusive, so with
                            // a window of 1380..1500 a departure at 1380 is excluded and one at
                            // 1500 is kept.
                            if (currentTime > fromTimeInMinutes &&
                                    currentTime <= toTimeInMinutes) {
                                isMatchingRequest = true;
                            }
                        }

                        // Early-morning times of trips running tomorrow match only if today's
                        // check failed. They are then moved past 1440 so they sort after today's
                        // departures; for example, 30 with toTimeForTomorrow 60 becomes 1470.
                        if (!isMatchingRequest && isToTomorrow && runsTomorrow) {
                            if (currentTime > 0 && currentTime < toTimeForTomorrow) {
                                isMatchingRequest = true;
                                // The 'current time' is from tomorrow.
                                currentTime += 24 * 60;
                            }
                        }
                        if (isMatchingRequest) {
                            // The departure time is given in seconds since the requested day's
                            // midnight, e.g. minute 1470 becomes 88200.
                            DepartureListItem departure =
                                    new DepartureListItem(traversalId, controlTime,
                                            lineId, endStationName, endStationCity,
                                            currentTime * 60, vehicleType, lowPlatform);
                            departure.setEndStationId(endStationId);
                            departureList.add(departure);
                            wasOrIsValid = true;
                        }
                    }
                    // Records the line of each row that produced at least one departure.
                    if (wasOrIsValid) {
                        uniqueLineIds.add(lineId);
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Line info is looked up once per departure with no caching. The returned LineInfo is used
        // directly, so the manager must return an object for each line id.
        if (lineManager != null) {
            // Set specific line info attributes like the name and the colors to
            // the departures.
            for (DepartureListItem item : departureList) {
                String lineId = item.getLineId();
                LineInfo lineInfo =
                        lineManager.getLineInfoByLineId(schedule, lineId);
                String lineName = lineInfo.getLineName();
                int lineBgColor = lineInfo.getBgColor();
                int lineFgColor = lineInfo.getFgColor();
                String agencyName = lineInfo.getAgency();
                item.setLineName(lineName);
                item.setLineNumberBackground(lineBgColor);
                item.setLineNumberForeground(lineFgColor);
                item.setAgency(agencyName);
            }
        }
        DepartureListItem[] departureArray =
                new DepartureListItem[departureList.size()];
        departureList.toArray(departureArray);
        // The order comes from DepartureListItem's natural ordering, which Arrays.sort requires.
        Arrays.sort(departureArray);
        return departureArray;
    }

    /**
     * Sets the icon on the given items by looking up each station's icon description by reference
     * id in one IN query. Nothing happens without a database or without a drawer.
     */
    public void getPearlChainLineIcons(final BasicSchedule schedule, PearlChainListItem[] items) {
        SQLiteDatabase db = getDatabase(schedule);
        if (db == null) {
            return;
        }
        final int length = items.length;
        StringBuilder where = new StringBuilder();
        String[] selectionArgs = new String[length];
        // Builds one placeholder per item, e.g. three items give "?,?,?" with three matching
        // arguments in item order.
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                where.append(",");
            }
            PearlChainListItem item = items[i];
            where.append("?");
            selectionArgs[i] = String.valueOf(item.getStationReferenceId());
        }
        StringBuilder query =
                new StringBuilder("SELECT ref_id,station_icon_desc FROM station WHERE ref_id IN(")
                        .append(where)
                        .append(")");

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query.toString(), selectionArgs);
        } catch (RuntimeException ex) {
            Log.e(LOG_TAG, "Error executing query", ex);
        }
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            Resources res = context.getResources();
            do {
                String stationRef = cursor.getString(0);
                String stationIconDesc = cursor.getString(1);
                // Each returned row is compared with every item, so all items sharing a reference
                // id receive the same icon.
                if (stationRef != null) {
                    for (int i = 0; i < length; i++) {
                        PearlChainListItem item = items[i];
                        if (stationRef.equals(item.getStationReferenceId())) {
                            if (item instanceof PearlChainListItem && lineIconDrawer != null) {
                                item.setImageDrawable(lineIconDrawer.drawLineIcon(res, schedule, lineManager, stationIconDesc));
                            }
                        }
                    }
                }
            } while (cursor.moveToNext());
        }
        // Closes the cursor only if it is still open.
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Builds the ordered list of stops for one traversal, with arrival times in seconds. One stop
     * is marked as the current station for display.
     */
    public PearlChainListItem[] getPearlChain(final BasicSchedule schedule,
                                              final int traversalId, final int traversalStartTime,
                                              final int currentStationId,
                                              final int selectedDepartureTime) {
        SQLiteDatabase db = getDatabase(schedule);
        if (db == null) {
            return new PearlChainListItem[0];
        }
        StringBuilder query = new StringBuilder();
        // Rows are joined station by station along the traversal and sorted by traversal_order.
        // Stops with arrival_time -1 are omitted, and traversalId is appended into the SQL text.
        query.append("SELECT ").append("schedule.arrival_time,schedule.time,station.id,station.name,")
                .append("station.city,station.station_icon_desc,station.nearby_station_radius,")
                .append("station.has_complete_schedule,station.ref_id ")
                .append("FROM traversal ")
                .append("JOIN station stop_station ON traversal.stop_station_id = stop_station.id ")
                .append("JOIN schedule ON schedule.traversal_id = traversal.id ")
                .append("JOIN station ON schedule.station_id = station.id ")
                .append("WHERE traversal.id = ")
                .append(traversalId)
                .append(" AND arrival_time != -1")
                .append(" ORDER BY traversal_order");

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query.toString(), null);
        } catch (RuntimeException ex) {
            Log.e(LOG_TAG, "Error executing query", ex);
        }
        if (cursor == null) {
            return new PearlChainListItem[0];
        }
        List<PearlChainListItem> pearls =
                new ArrayList<PearlChainListItem>(cursor.getCount() * 2);
        if (cursor.moveToFirst()) {
            Resources res = context.getResources();
            int index = 0;
            int selectedTimeIndex = -1;
            int currentStationIndex = -1;
            boolean isCurrentStationFound = false;
            do {
                int arrivalTime = cursor.getInt(0);
                int selectedTime = cursor.getInt(1);
                int stationId = cursor.getInt(2);
                String stationName = cursor.getString(3);
                String stationCity = cursor.getString(4);
                String stationIconDesc = cursor.getString(5);
                int searchRadius = cursor.getInt(6);
                boolean hasCompleteSchedule = cursor.getInt(7) == 1;
                String stationRefId = cursor.getString(8);

                // The first stop at the current station is kept as a fallback, while any stop
                // there whose time matches the selected departure takes precedence. If several
                // match, the last one wins.
                if (currentStationId == stationId) {
                    if (!isCurrentStationFound) {
                        currentStationIndex = index;
                        isCurrentStationFound = true;
                    }
                    // Times are compared modulo one day. For example, a start of 600 and a time of
                    // 15 give 615 minutes, or 36900 seconds, which matches a selected time of
                    // 36900 or 123300.
                    if (((traversalStartTime + selectedTime) * 60 -
                            selectedDepartureTime) % 86400 == 0) {
                        selectedTimeIndex = index;
                    }
                }
                // Arrival seconds are the arrival offset plus the traversal start, in minutes
                // times 60; for example, 15 and 600 give 36900.
                int arrivalTimeInSeconds =
                        (arrivalTime * 60) + (traversalStartTime * 60);
                Drawable icon = null;
                if (lineIconDrawer != null) {
                    // The lineIconDrawer might not be set.
                    icon = lineIconDrawer.drawLineIcon(res,
                            schedule,
                            lineManager,
                            stationIconDesc);
                }
                PearlChainListItem item =
                        new PearlChainListItem(stationName, stationCity,
                                arrivalTimeInSeconds, stationId, 0,
                                searchRadius,
                                hasCompleteSchedule, icon, stationRefId, 0, false);
                pearls.add(item);
                index++;
            } while (cursor.moveToNext());
            // Preference order: the time-matched stop, then the first stop at the current station,
            // otherwise no stop is marked.
            PearlChainListItem defaultItem = null;
            if (selectedTimeIndex >= 0) {
                defaultItem = pearls.get(selectedTimeIndex);
            } else if (currentStationIndex >= 0) {
                defaultItem = pearls.get(currentStationIndex);
            }
            if (defaultItem != null) {
                defaultItem.setStationType(PearlChainListItem.STATION_TYPE_CURRENT);
            }
        }
        cursor.close();
        PearlChainListItem[] array =
                new PearlChainListItem[pearls.size()];
        pearls.toArray(array);
        return array;
    }


    /**
     * Returns the stored northing and easting as a two-element array, which getStations treats as
     * CH1903 coordinates. It returns null when there is no database, the query fails, or no
     * station has that id.
     */
    public double[] getStationLocation(final BasicSchedule schedule,
                                       final int stationId) {
        SQLiteDatabase db = getDatabase(schedule);
        if (db == null) {
            return null;
        }
        StringBuilder query = new StringBuilder();
        query.append("SELECT ").append("northing,easting ").append("FROM station ")
                .append("WHERE id=")
                .append(stationId);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query.toString(), null);
        } catch (RuntimeException ex) {
            Log.e(LOG_TAG, "Error executing query", ex);
        }
        if (cursor == null) {
            return null;
        }
        double[] coords = null;
        if (cursor.moveToFirst()) {
            double northing = cursor.getDouble(0);
            double easting = cursor.getDouble(1);
            coords = new double[2];
            coords[0] = northing;
            coords[1] = easting;
        }
        cursor.close();
        return coords;
    }

    /**
     * Queries each schedule's database for active stations inside a square around the given CH1903
     * point, then merges the results from all schedules into one sorted array.
     */
    public NearbyStationListItem[] getNearbyStations(final List<? extends BasicSchedule> schedulesList,
                                                     final double northing, final double easting,
                                                     final int searchRadius,
                                                     final int stationExcludeId) {
        // The box extends searchRadius on each axis. For example, northing 200000 with radius 500
        // gives 199500 to 200500, so corner stations farther than the radius are still returned
        // with their real distance.
        double minNorthing = northing - searchRadius;
        double maxNorthing = northing + searchRadius;
        double minEasting = easting - searchRadius;
        double maxEasting = easting + searchRadius;
        List<NearbyStationListItem> nearbyStations =
                new ArrayList<NearbyStationListItem>(10);
        // Perform a separate query for each schedule.
        final int schedulesCount = schedulesList.size();
        for (int i = 0; i < schedulesCount; i++) {
            BasicSchedule schedule = schedulesList.get(i);
            SQLiteDatabase db = getDatabase(schedule);
            if (db == null) {
                continue;
            }
            StringBuilder query = new StringBuilder();
            query.append("SELECT ").append("id,name,city,northing,easting,station_icon_desc,")
                    .append("nearby_station_radius,has_complete_schedule, ref_id ")
                    .append("FROM station ").append("WHERE is_active = 1 AND ")
                    .append("northing BETWEEN ").append(minNorthing)
                    .append(" AND ").append(maxNorthing).append(" AND ")
                    .append("easting BETWEEN ").append(minEasting)
                    .append(" AND ")
                    .append(maxEasting);
            // -1 disables the exclusion of a station id.
            if (stationExcludeId != -1) {
                query.append(" AND id != ").append(stationExcludeId);
            }
            // A failing schedule is logged and skipped, so stations already collected from other
            // schedules are still returned.
            try {
                Cursor cursor = db.rawQuery(query.toString(), null);
                if (cursor.moveToFirst()) {
                    Resources res = context.getResources();
                    do {
                        int stationId = cursor.getInt(0);
                        String stationName = cursor.getString(1);
                        String stationCity = cursor.getString(2);
                        double stationNorthing = cursor.getDouble(3);
                        double stationEasting = cursor.getDouble(4);
                        String stationIconDesc = cursor.getString(5);
                        int stationSearchRadius = cursor.getInt(6);
                        boolean stationHasCompleteSchedule =
                                cursor.getInt(7) > 0;
                        String stationRefId = cursor.getString(8);

                        Drawable icon = null;
                        if (lineIconDrawer != null) {
                            // The lineIconDrawer might not be set.
                            icon =
                                    lineIconDrawer.drawLineIcon(res, schedule,
                                            lineManager,
                                            stationIconDesc);
                        }

                        // Distance from the query point to this station, calculated from the
                        // CH1903 coordinates.
                        int distance =
                                LocationUtils.calculateDistanceCh1903(northing,
                                        easting,
                                        stationNorthing,
                                        stationEasting);
                        NearbyStationListItem item =
                                new NearbyStationListItem(stationId,
                                        stationName,
                                        stationCity, icon,
                                        stationSearchRadius,
                                        stationHasCompleteSchedule,
                                        schedule,
                                        stationNorthing,
                                        stationEasting,
                                        distance,
                                        stationRefId);
                        nearbyStations.add(item);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (RuntimeException ex) {
                Log.e(LOG_TAG, "Error getting nearby stations for db '" +
                        db + "'", ex);
            }
        }
        NearbyStationListItem[] array =
                new NearbyStationListItem[nearbyStations.size()];
        nearbyStations.toArray(array);
        // The order comes from NearbyStationListItem's natural ordering.
        Arrays.sort(array);
        return array;
    }


    /**
     * Reads one day's bit from the availability blob, with bits numbered from the most significant
     * bit of each byte. A blob of a single zero byte means the trip runs every day.
     */
    private static boolean checkAvailabilityForDay(byte[] availability,
                                                   int relativeDayIndex) {
        // This special case makes a single zero byte mean "every day" instead of "no day".
        if (availability.length == 1 && availability[0] == 0) {
            // always available
            return true;
        }
        // Maps the day index to a byte and a bit. For example, index 10 gives byte 1 and bit 10 %
        // 8 = 2, which counting from the top is bit 5, mask 0x20. The index must lie within the
        // blob, or the array access throws.
        int byteIndex = (int) (relativeDayIndex / 8.0);
        int bitIndex = relativeDayIndex % 8;
        bitIndex = 7 - bitIndex;
        byte dayAvailability = availability[byteIndex];
        boolean isAvailable = (dayAvailability & (1 << bitIndex)) != 0;
        return isAvailable;
    }

}
