package com.evvaria.android.model;

public class FavoriteTimetableListItem extends ListItemDeletable {

	private String lineName;
	private String lineId;
	private String departureStationid;
	private String destinationStationId;

	public FavoriteTimetableListItem(int id, String title, String subtitle,
			String lineName, String lineId, String departureStationid,
			String destinationStationId) {
		super(id, title, subtitle);
		this.lineName = lineName;
		this.lineId = lineId;
		this.departureStationid = departureStationid;
		this.destinationStationId = destinationStationId;
	}

	public String getLineName() {
		return this.lineName;
	}

	public String getDepartureStationid() {
		return this.departureStationid;
	}

	public String getDestinationStationId() {
		return this.destinationStationId;
	}

	public String getLineId() {
		return this.lineId;
	}
}
