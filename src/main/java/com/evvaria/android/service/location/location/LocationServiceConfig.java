package com.evvaria.android.service.location.location;

/**
 * Settings of {@link LocationService}.
 */
public class LocationServiceConfig {

	private final long minTimeMillis;
	private final float minDistanceMeters;
	private final long timeoutMillis;
	private final long maxLocationAgeMillis;

	public LocationServiceConfig(long minTimeMillis, float minDistanceMeters, long timeoutMillis, long maxLocationAgeMillis) {
		this.minTimeMillis = minTimeMillis;
		this.minDistanceMeters = minDistanceMeters;
		this.timeoutMillis = timeoutMillis;
		this.maxLocationAgeMillis = maxLocationAgeMillis;
	}

	/** Updates every 5 s or 10 m, 30 s to find a location, known locations up to 5 minutes old. */
	public static LocationServiceConfig getDefault() {
		return new LocationServiceConfig(5000, 10, 30000, 5 * 60 * 1000);
	}

	public long getMinTimeMillis() {
		return minTimeMillis;
	}

	public float getMinDistanceMeters() {
		return minDistanceMeters;
	}

	public long getTimeoutMillis() {
		return timeoutMillis;
	}

	public long getMaxLocationAgeMillis() {
		return maxLocationAgeMillis;
	}
}
