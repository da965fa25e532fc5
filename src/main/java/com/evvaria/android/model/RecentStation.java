/*
 * A serializable record of a recently used station. It holds the station name and city, the
 * network id and name, a real-time flag and a reference id, all set in the constructor with no
 * setters.
 */
package com.evvaria.android.model;

import java.io.Serializable;

public class RecentStation implements Serializable {

	/**
	 * Fixes the stream identity of this class, so previously serialized instances still load after
	 * compatible field changes; changing this number makes those instances fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 4927229580618981116L;
	private String stationName;
	private String stationCity;
	private String networkId;
	private String networkName;
	private boolean stationRealTime = false;
	private String stationReferenceId;

	public RecentStation(String stationName, String stationCity,
			String networkId, String networkName, boolean stationRealTime,
			String stationReferenceId) {
		super();
		this.stationName = stationName;
		this.stationCity = stationCity;
		this.networkId = networkId;
		this.networkName = networkName;
		this.stationRealTime = stationRealTime;
		this.stationReferenceId = stationReferenceId;
	}

	public String getStationName() {
		return stationName;
	}

	public String getStationCity() {
		return stationCity;
	}

	public String getNetworkId() {
		return networkId;
	}

	public String getNetworkName() {
		return networkName;
	}

	public boolean isStationRealTime() {
		return stationRealTime;
	}

	public String getStationReferenceId() {
		return stationReferenceId;
	}
}
