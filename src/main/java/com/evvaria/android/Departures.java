/*
 * Groups the departure items listed for one station; the serializer stores the station name under
 * "station" and the items under "stops".
 */
package com.evvaria.android;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Departures implements Serializable {

	private String currentStation;
	/**
	 * Starts as an empty list so deserializeDepartures can append to it through the getter without
	 * setting a list first.
	 */
	private List<DepartureItem> departureItems = new ArrayList<DepartureItem>();
	
	public Departures() {
	}
	
	public Departures(String currentStation, List<DepartureItem> departureItems) {
		super();
		this.currentStation = currentStation;
		this.departureItems = departureItems;
	}

	public List<DepartureItem> getDepartureItems() {
		return departureItems;
	}
	
	public String getCurrentStation() {
		return currentStation;
	}

	public void setCurrentStation(String currentStation) {
		this.currentStation = currentStation;
	}
	
}
