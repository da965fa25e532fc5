/*
 * Decides on each resume whether location may be used. A granted permission is reported at once;
 * otherwise PermissionService asks the user, unless a stored flag says the user refused before. A
 * refusal stores that flag in the default shared preferences, so later resumes report denied
 * without asking until resetStoredUserPreferenceAskForPermission removes it. The activity must
 * forward its permission results to onRequestPermissionResult for the user's answer to reach the
 * callback.
 */
package com.evvaria.android.service.location.location;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evvaria.android.permission.PermissionService;

/**
 * Asks for the location permission at run time, and only once until the user's refusal is reset.
 */
public class LocationPermissionDelegate implements PermissionService.PermissionCallback {

	/**
	 * An absent key means ask; false is written only on denial.
	 */
	private static final String KEY_ASK_FOR_PERMISSION = "evvaria.askForLocationPermission";

	private final Activity activity;
	private final PermissionService permissionService = new PermissionService();
	private LocationGrantedCallback callback;

	public interface LocationGrantedCallback {
		void onLocationGranted();

		void onLocationDenied();
	}

	public LocationPermissionDelegate(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Tells the callback whether location may be used, asking the user first unless the user refused before.
	 */
	public void onResume(LocationGrantedCallback callback) {
		// Kept so the asynchronous permission answer reaches the callback of the latest resume.
		this.callback = callback;
		if (permissionService.isPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
			callback.onLocationGranted();
		} else if (getPreferences().getBoolean(KEY_ASK_FOR_PERMISSION, true)) {
			permissionService.askForPermission(activity, this, Manifest.permission.ACCESS_FINE_LOCATION);
		} else {
			callback.onLocationDenied();
		}
	}

	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		permissionService.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	public void resetStoredUserPreferenceAskForPermission() {
		// Removing the key, rather than storing true, brings back the default of asking.
		getPreferences().edit().remove(KEY_ASK_FOR_PERMISSION).commit();
	}

	@Override
	public void onPermissionGranted(String permission) {
		if (callback != null) {
			callback.onLocationGranted();
		}
	}

	@Override
	public void onPermissionDenied(String permission) {
		getPreferences().edit().putBoolean(KEY_ASK_FOR_PERMISSION, false).commit();
		if (callback != null) {
			callback.onLocationDenied();
		}
	}

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}
}
