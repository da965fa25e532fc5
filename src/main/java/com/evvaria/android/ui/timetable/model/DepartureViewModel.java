/*
 * Wraps a Departure for list display and formats its available departure time once, at
 * construction, so that toString returns only the minute text that adapters show.
 */
package com.evvaria.android.ui.timetable.model;

import com.evvaria.android.timetable.model.Departure;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DepartureViewModel {
	private Departure departure;
	private String minutes;
	
	/**
	 * The "mm" pattern keeps only the minute field, so a departure at 14:05 is shown as "05".
	 */
	private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm"); 

	public DepartureViewModel(Departure departure) {
		this.departure = departure;
		
		Date departureDate = departure.getAvailableDepartureTime();
		
		this.minutes = simpleDateFormat.format(departureDate);
	}
	
	public Departure getDeparture() {
		return departure;
	}
	
	@Override
	public String toString() {
		return minutes;
	}
}
