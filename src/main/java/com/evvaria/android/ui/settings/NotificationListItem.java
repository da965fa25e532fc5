/*
 * A deletable list row that pairs a station with a notification time interval. The station
 * constructor copies the station's id, name and place into the base item. The other constructor
 * leaves both the station and the interval null.
 */
package com.evvaria.android.ui.settings;

import com.evvaria.android.model.ListItemDeletable;
import com.evvaria.android.model.StationListItem;

public class NotificationListItem extends ListItemDeletable {

    private StationListItem station;
    private TimeIntervalModel timeInterval;

    public NotificationListItem(StationListItem station, TimeIntervalModel timeInterval) {
        // station must be non-null, because its id, name and place are read before the fields are
        // assigned.
        super(station.getId(), station.getName(), station.getPlace());
        this.station = station;
        this.timeInterval = timeInterval;
    }

    /**
     * Builds only the base row; getStation and getTimeInterval return null until they are set.
     */
    public NotificationListItem(int id, String name, String place) {
        super(id, name, place);
    }

    public StationListItem getStation() {
        return station;
    }

    public TimeIntervalModel getTimeInterval() {
        return timeInterval;
    }

    /**
     * There is no setter for station; changing the station means building a new item.
     */
    public void setTimeInterval(TimeIntervalModel timeInterval) {
        this.timeInterval = timeInterval;
    }
}
