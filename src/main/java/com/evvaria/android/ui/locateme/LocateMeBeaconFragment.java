package com.evvaria.android.ui.locateme;

import com.evvaria.android.App;

/**
 * Locate me that also listens for the app's beacons while it is shown.
 */
public class LocateMeBeaconFragment extends LocateMeFragment {

	@Override
	public void onResume() {
		super.onResume();
		App.getInstance().startBeaconListening();
	}

	@Override
	public void onPause() {
		App.getInstance().stopBeaconListening();
		super.onPause();
	}
}
