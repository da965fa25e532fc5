/*
 * Gets the device location from the GPS and network providers and reports it to a
 * LocationServiceListener. start checks permission and that some provider is enabled, subscribes
 * to each enabled provider, hands over the newest cached fix, and arms a timeout; each new fix
 * cancels the timeout and is reported. stop removes both the timeout and the subscriptions, and
 * the timeout calls stop itself before telling the listener nothing was found.
 */
package com.evvaria.android.service.location.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * Finds the current location through Android's location providers (GPS and network) and hands it to its listener.
 */
public class LocationService implements LocationListener {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Context context;
	private final LocationServiceListener listener;
	private final LocationServiceConfig config;
	private final LocationManager locationManager;
	/**
	 * Bound to the main looper, so the timeout runs on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Location currentLocation;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			stop();
			listener.showLocationNotFoundMessage();
		}
	};

	public LocationService(Context context, LocationServiceListener listener, LocationServiceConfig config) {
		this.context = context;
		this.listener = listener;
		this.config = config;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Hands on the last known location, then listens for new ones on the calling thread's looper until
	 * {@link #stop()} or the timeout.
	 */
	public void start() {
		// If either check fails, start ends before anything is subscribed or scheduled.
		if (!isPermissionGranted() || !isLocationProviderEnabledInSettings()) {
			listener.showLocationServicesDisabledMessage();
			return;
		}
		Location lastKnown = null;
		for (String provider : PROVIDERS) {
			if (locationManager.isProviderEnabled(provider)) {
				Location location = locationManager.getLastKnownLocation(provider);
				// Keeps the newest cached fix across providers by timestamp, e.g. a network fix 10
				// s old beats a GPS fix 40 s old.
				if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
					lastKnown = location;
				}
				locationManager.requestLocationUpdates(provider, config.getMinTimeMillis(), config.getMinDistanceMeters(), this);
			}
		}
		// Armed before the cached fix is reported, so a cached fix alone does not cancel it; only
		// onLocationChanged does.
		handler.postDelayed(timeout, config.getTimeoutMillis());
		if (lastKnown != null) {
			currentLocation = lastKnown;
			listener.receivedLocation(lastKnown, true);
			// With the default 5-minute limit, a cached fix 6 minutes old is still reported first
			// and then flagged as outdated.
			if (System.currentTimeMillis() - lastKnown.getTime() > config.getMaxLocationAgeMillis()) {
				listener.showOutdatedLocationMessage();
			}
		}
	}

	public void stop() {
		handler.removeCallbacks(timeout);
		locationManager.removeUpdates(this);
	}

	public boolean isLocationProviderEnabledInSettings() {
		for (String provider : PROVIDERS) {
			if (locationManager.isProviderEnabled(provider)) {
				return true;
			}
		}
		return false;
	}

	public boolean isPermissionGranted() {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/** @return the latest location found, or null */
	public Location getCurrentLocation() {
		return currentLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		// The first new fix cancels the timeout; later fixes keep arriving until stop.
		handler.removeCallbacks(timeout);
		currentLocation = location;
		listener.receivedLocation(location, false);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
