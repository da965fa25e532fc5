/*
 * Ties broadcast receivers to the resumed period of the activity. They are processed through
 * GirdersApp on each resume and unregistered on each pause, before the superclass state handling
 * runs. After resume it can also fire one broadcast named in the launching intent.
 */
package com.albedor.android.girders.core.ui.activity;

import android.content.Intent;

import com.albedor.android.girders.core.GirdersApp;

/**
 * Activity which contains broadcast receivers.
 */
public class BroadcastSupportActivity extends ApplicationStateSupportActivity {
    public static final String BROADCAST_RESUME_INTENT_KEY = "girders.activity.broadcast.resume";

    @Override
    public void activityResume() {
        GirdersApp.getInstance().getBroadcastReceivers().processAnnotations(this);
        super.activityResume();
    }

    @Override
    public void activityPostResume() {
        if (getIntent() != null) {
            String broadcastAction = getIntent().getStringExtra(BROADCAST_RESUME_INTENT_KEY);
            if (broadcastAction != null) {
                GirdersApp.getInstance().sendLocalBroadcast(new Intent(broadcastAction));
                // Removing the extra makes the broadcast fire once per intent; a later resume with
                // the same intent finds no action and sends nothing.
                getIntent().removeExtra(BROADCAST_RESUME_INTENT_KEY);
            }
        }
        super.activityPostResume();
    }

    @Override
    public void activityPause() {
        GirdersApp.getInstance().getBroadcastReceivers().unregisterReceivers(this);

        super.activityPause();
    }
}
