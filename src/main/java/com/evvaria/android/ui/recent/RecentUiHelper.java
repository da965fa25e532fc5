/*
 * Builds list rows for the recent and favorites screens. Stations are grouped by network id, and
 * each network with a schedule active right now gets its rows from the schedule database service,
 * plus extra rows for its real-time stations. Networks without an active schedule get warning rows
 * that have no schedule. The rows then take their position from the original station order and are
 * sorted. The favorites list is the station rows followed by one row per timetable selection.
 */
package com.evvaria.android.ui.recent;

import com.evvaria.android.App;
import com.evvaria.android.Configuration;
import com.evvaria.android.R;
import com.evvaria.android.line.model.Line;
import com.evvaria.android.model.FavoriteTimetableListItem;
import com.evvaria.android.model.ListItemDeletable;
import com.evvaria.android.model.RecentStation;
import com.evvaria.android.model.RecentStationListItem;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.station.model.Station;
import com.evvaria.android.timetable.model.TimetableSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentUiHelper {

    private RecentUiHelper() {
        // Prevent instantiation
    }

    /**
     * Gives one row per selection, using its index as the row id, with station display names, the
     * line name and id, and both reference ids.
     */
    public static List<? extends ListItemDeletable> getFavoriteTimetableUiList(List<TimetableSelection> timetables) {
        List<FavoriteTimetableListItem> uiList = new ArrayList<>(timetables.size());

        for (int i = 0; i < timetables.size(); i++) {
            TimetableSelection timetableSelection = timetables.get(i);

            Station start = timetableSelection.getDepartureStation();
            Station destination = timetableSelection.getDestinationStation();
            Line line = timetableSelection.getLine();

            FavoriteTimetableListItem uiListItem = new FavoriteTimetableListItem(
                    i,
                    start.getDisplayNameWithStationFirst(),
                    destination.getDisplayNameWithStationFirst(),
                    line.getLineName(),
                    line.getId(),
                    start.getReferenceId(),
                    destination.getReferenceId());
            uiList.add(uiListItem);
        }
        return uiList;
    }

    @SuppressWarnings("unchecked")
    public static List<ListItemDeletable> getRecentStationsUiList(List<RecentStation> stations, List<RecentStationListItem> recentStationListItems) {
        // A null or empty station list returns null instead of a list; callers treat that as
        // empty.
        int size = stations != null ? stations.size() : 0;
        if (size > 0) {
            Map<String, List<RecentStation>> stationsByNetworkList = getStationsByNetworkId(stations);
            if (!stationsByNetworkList.isEmpty()) {
                // Network names appear in subtitles only when the app is not in single-network
                // mode.
                boolean networkNameMandatory = !Configuration.isSingleNetworkBehaviour();
                String networkName;
                String city;
                String subtitle;
                RecentStationListItem recentStationListItem;
                String stationName;
                String stationCity;
                String stationID;
                // One timestamp is shared by all networks, so every schedule lookup uses the same
                // moment.
                long when = System.currentTimeMillis();

                for (Map.Entry<String, List<RecentStation>> networkStations : stationsByNetworkList.entrySet()) {
                    String networkId = networkStations.getKey();

                    Schedule schedule = App.getInstance().getScheduleManager().getActiveSchedule(networkId, when);
                    if (schedule != null) {
                        networkName = schedule.getNetwork().getName();
                        // The service is given the shared output list, along with the network name
                        // and the subtitle flag.
                        App.getInstance().getScheduleDatabaseService().getRecentStations(schedule, networkStations.getValue(),
                                networkName, networkNameMandatory, recentStationListItems);

                        for (RecentStation station : networkStations.getValue()) {
                            if (station.isStationRealTime()) {
                                stationName = station.getStationName();
                                stationCity = station.getStationCity();
                                city = stationCity != null ? stationCity : "";
                                // Subtitle example: city "Springfield" and network "Metro" give
                                // "Springfield (Metro)" in multi-network mode and "Springfield" in
                                // single-network mode; a null city gives " (Metro)".
                                subtitle = networkNameMandatory && networkName != null ? " (" + networkName + ")" : "";
                                subtitle = city + subtitle;

                                stationID = station.getStationReferenceId();

                                recentStationListItem = new RecentStationListItem(0, stationName, subtitle, null,
                                        0, true, schedule, stationCity, true, stationID);
                                recentStationListItems.add(recentStationListItem);
                            }
                        }
                    } else {
                        // With no active schedule, every station in the network gets a row with a
                        // null schedule and reference id and a yellow alert image. Its stored
                        // network name is shown whenever present, whatever the mode.
                        for (RecentStation station : networkStations.getValue()) {
                            stationName = station.getStationName();
                            stationCity = station.getStationCity();
                            city = stationCity != null ? stationCity : "";
                            networkName = station.getNetworkName();
                            subtitle = networkName != null ? " (" + networkName + ")" : "";
                            subtitle = city + subtitle;
                            recentStationListItem = new RecentStationListItem(0, stationName, subtitle, null, 0,
                                    true, null, stationCity, true, null);
                            recentStationListItem.setImageResourceId(R.drawable.alert_yellow);
                            recentStationListItems.add(recentStationListItem);
                        }
                    }
                }
            }

            // The unchecked cast is applied to the caller's list itself, now sorted.
            return (List<ListItemDeletable>) sortRecent(stations, recentStationListItems);
        }

        return null;
    }

    private static List<? extends ListItemDeletable> sortRecent(List<RecentStation> stations,
                                                                List<RecentStationListItem> recentStationListItems) {
        // Each row with a schedule gets the index of the first stored station with the same name,
        // city and network id. Rows without a schedule, or with no match, keep their constructed
        // position 0. The list is then sorted by the rows' own ordering. Example: stations [A on
        // net1, B on net2] built in map order B then A get positions 1 and 0.
        if (recentStationListItems.size() > 0) {
            for (RecentStationListItem recentStationListItem : recentStationListItems) {
                String stationTitle = recentStationListItem.getTitle();
                String itemStationCity = recentStationListItem.getStationCity();

                Schedule schedule = (Schedule) recentStationListItem.getSchedule();
                if (schedule == null) {
                    continue;
                }
                String stationNetworkId = schedule.getNetwork().getId();

                int stationsCount = stations.size();
                for (int i = 0; i < stationsCount; i++) {
                    RecentStation recentStation = stations.get(i);
                    String stationName = recentStation.getStationName();
                    String stationCity = recentStation.getStationCity();
                    String recentStationNetworkId = recentStation.getNetworkId();
                    if ((stationName != null && stationName.equals(stationTitle)) &&
                            (stationCity != null && stationCity.equals(itemStationCity)) &&
                            (recentStationNetworkId != null && recentStationNetworkId.equals(stationNetworkId))) {
                        recentStationListItem.setPosition(i);
                        break;
                    }
                }
            }
            Collections.sort(recentStationListItems);
        }

        return recentStationListItems;
    }

    /**
     * HashMap iteration order is unrelated to input order, which is why sortRecent restores order
     * afterwards. A null network id is a valid key and groups those stations together.
     */
    private static Map<String, List<RecentStation>> getStationsByNetworkId(List<RecentStation> stations) {
        int size = stations.size();
        Map<String, List<RecentStation>> stationsByNetworkList = new HashMap<>();
        for (int i = 0; i < size; i++) {
            RecentStation recentStation = stations.get(i);
            String id = recentStation.getNetworkId();
            List<RecentStation> statList = stationsByNetworkList.get(id);
            if (statList == null) {
                statList = new ArrayList<>();
            }
            statList.add(recentStation);
            stationsByNetworkList.put(id, statList);
        }
        return stationsByNetworkList;
    }

    /**
     * Both input lists must be non-null, because size() is called on them. Station rows come
     * before timetable rows in the result.
     */
    public static List<ListItemDeletable> getAllFavoritesUiList(List<RecentStation> favoriteStationsList, List<TimetableSelection> favoriteTimetableList) {
        List<RecentStationListItem> recentStationListItems = new ArrayList<>(favoriteStationsList.size());
        List<ListItemDeletable> stationList = RecentUiHelper.getRecentStationsUiList(favoriteStationsList, recentStationListItems);
        List<? extends ListItemDeletable> timetableList = RecentUiHelper.getFavoriteTimetableUiList(favoriteTimetableList);

        // A null station list, meaning no favorite stations, leaves only the timetable rows.
        int stationListItemsCount = stationList != null ? stationList.size() : 0;
        List<ListItemDeletable> favoritesList = new ArrayList<>(stationListItemsCount + timetableList.size());
        if (stationList != null) {
            favoritesList.addAll(stationList);
        }
        favoritesList.addAll(timetableList);
        return favoritesList;
    }

}
