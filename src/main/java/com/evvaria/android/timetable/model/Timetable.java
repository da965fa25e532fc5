/*
 * Holds a timetable's date, its departures array, a separately passed departure count and the
 * direction station name. The constructor stores each argument as given, and getDepartures returns
 * that same array. The count is never checked against the array's length.
 */
package com.evvaria.android.timetable.model;

import java.util.Date;

public class Timetable {

	/**
	 * The date of the timetable.
	 */
	private final Date date;

	/**
	 * The departures of the timetable.
	 */
	private final Departure[] departures;

	private final int numberOfDepartures;

	private String directionStationName;

	public Timetable(Date date, int numberOfDepartures, Departure[] departures,
			String directionStationName) {
		this.date = date;
		this.numberOfDepartures = numberOfDepartures;
		this.departures = departures;
		this.directionStationName = directionStationName;
	}

	public Date getDate() {
		return date;
	}

	public Departure[] getDepartures() {
		return departures;
	}

	public int getNumberOfDepartures() {
		return numberOfDepartures;
	}

	public String getDirectionStationName() {
		return directionStationName;
	}

}
