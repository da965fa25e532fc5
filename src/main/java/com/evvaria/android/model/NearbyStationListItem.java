/*
 * A station row for a nearby-stations list, built from grid coordinates and a precomputed distance
 * instead of latitude and longitude. Rows are ordered by that distance in ascending order, and
 * getDistanceRounded turns it into a coarser value for display.
 */
package com.evvaria.android.model;

import android.graphics.drawable.Drawable;

public class NearbyStationListItem extends StationListItem implements
		Comparable<NearbyStationListItem> {

	private static final int ROUND_DISTANCE_TO = 25;
	private double easting;
	private double northing;
	private int distance = 0;

	public NearbyStationListItem(int id, String title, String subtitle,
			Drawable imageDrawable, int nearbyStationRadius,
			boolean hasCompleteSchedule, BasicSchedule schedule,
			double northing, double easting, int distance, String referenceId) {
		// No line icon is passed, and latitude and longitude are NaN, so the inherited getLocation
		// returns a point with NaN coordinates; note that the constructor takes northing before
		// easting.
		super(id, title, subtitle, imageDrawable, null, nearbyStationRadius,
				hasCompleteSchedule, referenceId, schedule, Double.NaN,
				Double.NaN);
		this.easting = easting;
		this.northing = northing;
		this.distance = distance;
	}

	public double getEasting() {
		return this.easting;
	}

	public double getNorthing() {
		return this.northing;
	}

	public int getDistance() {
		return this.distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	@Override
	public int compareTo(NearbyStationListItem another) {
		int anotherDistance = another.getDistance();
		if (anotherDistance != this.distance) {
			// Negative when this row is closer; for example, 120 against 300 gives -180.
			return this.distance - anotherDistance;
		} else {
			return 0;
		}
	}

	/**
	 * Integer division floors the distance to a multiple of 25 and then adds 25. For example, 0 →
	 * 25, 24 → 25, 25 → 50 and 130 → 150, so an exact multiple of 25 moves up one step.
	 */
	public int getDistanceRounded() {
		return distance / ROUND_DISTANCE_TO * ROUND_DISTANCE_TO
				+ ROUND_DISTANCE_TO;
	}

}
