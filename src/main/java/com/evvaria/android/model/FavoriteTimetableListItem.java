/*
 * A deletable list row for a saved timetable. The id, title and subtitle go to ListItemDeletable,
 * and this class adds the line name, line id, departure station id and destination station id, all
 * as strings that cannot change after construction.
 */
package com.evvaria.android.model;

public class FavoriteTimetableListItem extends ListItemDeletable {

	private String lineName;
	private String lineId;
	private String departureStationId;
	private String destinationStationId;

	public FavoriteTimetableListItem(int id, String title, String subtitle,
			String lineName, String lineId, String departureStationId,
			String destinationStationId) {
		super(id, title, subtitle);
		this.lineName = lineName;
		this.lineId = lineId;
		this.departureStationId = departureStationId;
		this.destinationStationId = destinationStationId;
	}

	public String getLineName() {
		return this.lineName;
	}

	public String getDepartureStationId() {
		return this.departureStationId;
	}

	public String getDestinationStationId() {
		return this.destinationStationId;
	}

	public String getLineId() {
		return this.lineId;
	}
}
