package com.evvaria.android.service.location.location;

import android.location.Location;

/**
 * Receives what {@link LocationService} finds.
 */
public interface LocationServiceListener {

	/**
	 * @param location the location
	 * @param isLastKnownLocation true for the location the system kept from before the start, false for a new fix
	 */
	void receivedLocation(Location location, boolean isLastKnownLocation);

	/** No location arrived in time. */
	void showLocationNotFoundMessage();

	/** Location is off in the settings, or the permission is missing. */
	void showLocationServicesDisabledMessage();

	/** The only location known is older than the configured age. */
	void showOutdatedLocationMessage();
}
