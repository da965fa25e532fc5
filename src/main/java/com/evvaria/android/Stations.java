/*
 * Top-level container written and read by DeparturesSerializer: the name of the active station
 * plus one Departures entry per station.
 */
package com.evvaria.android;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Stations implements Serializable {

	private String activeStation;
	/**
	 * Begins as an empty list that deserializeStations fills through the getter; the two-argument
	 * constructor or setStationDepartures replaces it with the caller's own list object.
	 */
	private List<Departures> stationDepartures = new ArrayList<Departures>();
	
	public Stations() {
	}
	
	
	public Stations(String activeStation, List<Departures> stationDepartures) {
		super();
		this.activeStation = activeStation;
		this.stationDepartures = stationDepartures;
	}


	public String getActiveStation() {
		return activeStation;
	}


	public void setActiveStation(String activeStation) {
		this.activeStation = activeStation;
	}


	public List<Departures> getStationDepartures() {
		return stationDepartures;
	}


	public void setStationDepartures(List<Departures> stationDepartures) {
		this.stationDepartures = stationDepartures;
	}	
}
