/*
 * Adapts a parsed station to the StationListItem shape, passing on name, place, id and
 * coordinates; type and coordinate type are accepted but dropped.
 */
package com.evvaria.android.station.model;

import com.evvaria.android.model.StationListItem;

public class Station extends StationListItem {

	private final int	modelId	= 1;

	public Station(String id, String type, String name, String place, String stationCoordType, double stationCoordX, double stationCoordY) {
		super(0, name, place, null, null, 0, true, id, null, stationCoordX, stationCoordY);
	}

	@Override
	public String toString() {
		return getName() + ", " + getPlace();
	}

	public int getModelId() {
		return modelId;
	}

}
