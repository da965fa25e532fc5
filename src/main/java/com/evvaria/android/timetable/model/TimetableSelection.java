/*
 * Groups what a timetable is chosen for: a departure station, a destination station and a line,
 * held in final fields. Because it implements Serializable, writing it throws
 * NotSerializableException if a non-null Line or Station is not serializable.
 */
package com.evvaria.android.timetable.model;

import com.evvaria.android.line.model.Line;
import com.evvaria.android.station.model.Station;

import java.io.Serializable;

public class TimetableSelection implements Serializable {

    private final Line line;
    private final Station departureStation;
    private final Station destinationStation;

    public TimetableSelection(Station departureStation, Station destinationStation, Line line) {
        this.departureStation = departureStation;
        this.destinationStation = destinationStation;
        this.line = line;
    }

    public Line getLine() {
        return line;
    }

    public Station getDepartureStation() {
        return departureStation;
    }

    public Station getDestinationStation() {
        return destinationStation;
    }
}
