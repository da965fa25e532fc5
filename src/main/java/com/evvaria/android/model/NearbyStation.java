/*
 * A station row that also holds a reference location, and it measures the distance from the
 * station's own location to that reference.
 */
package com.evvaria.android.model;

import android.graphics.drawable.Drawable;
import android.location.Location;

import com.evvaria.android.network.model.Schedule;

public class NearbyStation extends StationListItem {

	private GeoPoint referenceLocation;

	public NearbyStation(int id, String title, String subtitle,
			Drawable imageDrawable, String lineIconDescription,
			int nearbyStationRadius, boolean hasCompleteSchedule,
			String referenceId, Schedule schedule, double latitude,
			double longitude, GeoPoint referenceLocation) {
		super(id, title, subtitle, imageDrawable, lineIconDescription,
				nearbyStationRadius, hasCompleteSchedule, referenceId,
				schedule, latitude, longitude);
		this.referenceLocation = referenceLocation;
	}

	public GeoPoint getReferenceLocation() {
		return this.referenceLocation;
	}

	public void setReferenceLocation(GeoPoint referenceLocation) {
		this.referenceLocation = referenceLocation;
	}

	/**
	 * Location.distanceBetween writes the distance in metres into results[0], and the cast
	 * truncates it, so 152.9 becomes 152. Without a reference location the result is
	 * Integer.MAX_VALUE, which ranks beyond every measured distance in an ascending comparison.
	 */
	public int getDistance() {
		GeoPoint location = this.getLocation();
		if (this.referenceLocation != null && location != null) {
			float[] results = new float[1];
			Location.distanceBetween(location.getLatitude(),
					location.getLongitude(), this.referenceLocation
							.getLatitude(), this.referenceLocation
							.getLongitude(), results);
			return (int) results[0];
		} else {
			return Integer.MAX_VALUE;
		}
	}
}
