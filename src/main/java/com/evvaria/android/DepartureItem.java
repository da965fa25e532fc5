/*
 * Holds one departure row: a line label, its background and foreground colours as strings, a
 * station name and a departure time as a long. DeparturesSerializer writes these five values under
 * the keys line, lineBg, lineFg, station and departureTime.
 */
package com.evvaria.android;

import java.io.Serializable;

public class DepartureItem implements Serializable {

	private String line;
	private String lineBgColor;
	private String lineFgColor;
	private String stationName;
	private long departureTime;
	
	/**
	 * Left empty so DeparturesSerializer can create an item and then fill each field through the
	 * setters.
	 */
	public DepartureItem() {
	}

	public DepartureItem(String line, String lineBgColor, String lineFgColor, String stationName, long departureTime) {
		super();
		this.line = line;
		this.lineBgColor = lineBgColor;
		this.lineFgColor = lineFgColor;
		this.stationName = stationName;
		this.departureTime = departureTime;
	}

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}
	
	public String getLineFgColor() {
		return lineFgColor;
	}
	

	public void setLineFgColor(String lineFgColor) {
		this.lineFgColor = lineFgColor;
	}	

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public long getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(long departureTime) {
		this.departureTime = departureTime;
	}

	public String getLineBgColor() {
		return lineBgColor;
	}

	public void setLineBgColor(String lineBgColor) {
		this.lineBgColor = lineBgColor;
	}
}
