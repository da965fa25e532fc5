package com.albedor.android.girders.core.ui.common;

import android.os.Bundle;

/**
 * Callbacks that an activity forwards to an attached object, one for each lifecycle stage plus the
 * post-create and post-resume hooks.
 */
public interface IActivityLifecycle {

	void activityCreate(Bundle savedInstanceState);

	void activityPostCreate(Bundle savedInstanceState);

	void activityStart();

	public void activityPause();

	public void activityResume();

	void activityPostResume();

	void activityDestroy();

	void activityRestart();

	void activityStop();
}
