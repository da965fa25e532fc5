/*
 * An immutable geographic point made of latitude, longitude and elevation, where the two-argument
 * constructor sets elevation to 0. equals and hashCode both work on the exact bit patterns of all
 * three values. compareTo orders points by longitude, then by latitude, then by elevation.
 */
package com.evvaria.android.model;

import java.io.Serializable;

/**
 * Instances of this class are value semantic.
 * 
 */
public class GeoPoint implements Comparable<GeoPoint>, Serializable {

	private final double latitude;
	private final double longitude;
	private final double elevation;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.elevation = 0.0d;
	}

	public GeoPoint(double latitude, double longitude, double elevation) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.elevation = elevation;
	}

	/**
	 * @return positive if {@code this > another}. Zero if {@code this ==
	 *         another}. Negative, otherwise
	 */
	@Override
	public int compareTo(GeoPoint another) {
		// Longitude decides first, so (lat 10, lon 5) ranks above (lat 20, lon 4) even though its
		// latitude is smaller. A NaN field makes both tests false, so the comparison falls through
		// to the next field.
		if (longitude > another.longitude)
			return 1;
		if (longitude < another.longitude)
			return -1;

		if (latitude > another.latitude)
			return 1;
		if (latitude < another.latitude)
			return -1;

		if (elevation > another.elevation)
			return 1;
		if (elevation < another.elevation)
			return -1;

		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof GeoPoint))
			return false;

		GeoPoint geoPoint = (GeoPoint) o;

		// Double.compare is used instead of == so that NaN equals NaN and 0.0 differs from -0.0,
		// which matches hashCode because hashCode hashes those same bit patterns.
		if (Double.compare(geoPoint.elevation, elevation) != 0)
			return false;
		if (Double.compare(geoPoint.latitude, latitude) != 0)
			return false;
		if (Double.compare(geoPoint.longitude, longitude) != 0)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result;
		long temp;
		// Each double's 64 bits are folded to 32 bits by XOR-ing the high and low halves, and the
		// three results are combined with the multiplier 31 in latitude, longitude, elevation
		// order.
		temp = Double.doubleToLongBits(latitude);
		result = (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(elevation);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public String toString() {
		// Prints latitude first and leaves elevation out, so points that differ only in elevation
		// print the same text.
		return "Location [" + latitude + ", " + longitude + "]";
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getElevation() {
		return elevation;
	}
}
