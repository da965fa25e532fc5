package com.evvaria.android.ui;

import android.content.Intent;

import com.evvaria.android.ui.base.ExtendingSupportActivity;

/**
 * Base of the app's screens.
 */
public abstract class AbstractStandardActivity extends ExtendingSupportActivity {

	/**
	 * Pops up an alert dialog with an Ok button, and a Cancel button if asked for.
	 *
	 * @param okIntent optional: the intent to start when the user presses Ok
	 */
	public void showDialog(CharSequence title, CharSequence message, Intent okIntent, boolean showCancelButton) {
		MessageUtils.showDialog(this, title, message, okIntent, showCancelButton);
	}
}
