/*
 * A station row for a recent-stations list, adding a city, an expired flag and a position. The
 * position is not a constructor argument: it stays 0 until setPosition is called, and compareTo
 * orders rows by it in ascending order.
 */
package com.evvaria.android.model;

import android.graphics.drawable.Drawable;

public class RecentStationListItem extends StationListItem implements
		Comparable<RecentStationListItem> {

	private String stationCity;
	private boolean expired = false;
	private int position;

	public RecentStationListItem(int id, String title, String subtitle,
			Drawable imageDrawable, int nearbyStationRadius,
			boolean hasCompleteSchedule, BasicSchedule schedule,
			String stationCity, boolean expired, String referenceId) {
		// No line icon is passed, and latitude and longitude are NaN, so the inherited getLocation
		// returns a point with NaN coordinates.
		super(id, title, subtitle, imageDrawable, null, nearbyStationRadius,
				hasCompleteSchedule, referenceId, schedule, Double.NaN,
				Double.NaN);
		this.stationCity = stationCity;
		this.expired = expired;
	}

	public String getStationCity() {
		return this.stationCity;
	}

	public boolean isExpired() {
		return this.expired;
	}

	public int getPosition() {
		return this.position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public int compareTo(RecentStationListItem another) {
		// Positions 2 and 5 give -3; rows whose position was never set all hold 0 and therefore
		// compare as equal.
		int anotherPosition = another.getPosition();
		if (anotherPosition != this.position) {
			return this.position - anotherPosition;
		} else {
			return 0;
		}
	}

}
