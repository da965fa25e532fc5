/*
 * Shows an installed network's details through the base activity. It hides the install button and
 * progress bar, and when the caller marked the network expired, it warns that the schedule expired
 * with no update available.
 */
package com.evvaria.android.ui.timetables;

import android.os.Bundle;
import android.view.View;

import com.evvaria.android.R;

public class NetworkInfoActivity extends AbstractNetworkInfoActivity {

	public static final String INTENT_EXTRAS_KEY_NETWORK_EXPIRED = "evvaria.networkExpired";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View progressBar = findViewById(R.id.network_info_progress_bar);
		progressBar.setVisibility(View.GONE);
		
		View installButton = findViewById(R.id.network_info_install_button);
		installButton.setVisibility(View.GONE);
		
		// The expired flag defaults to false, so callers that do not pass it get no warning.
		boolean expired = getIntent().getBooleanExtra(INTENT_EXTRAS_KEY_NETWORK_EXPIRED, false);
		if (expired) {
			showDialog(getText(R.string.schedule_expired), getText(R.string.schedule_expired_no_update_available), null, false);
		}
	}

}
