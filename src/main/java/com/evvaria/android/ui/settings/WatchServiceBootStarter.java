/*
 * Broadcast receiver that starts WatchNotificationsService for any broadcast it gets; the service
 * stops itself when the preference is off, and start failures are only logged.
 */
package com.evvaria.android.ui.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WatchServiceBootStarter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.startService(new Intent(context, WatchNotificationsService.class));
        } catch (RuntimeException e) {
            Log.e("WatchSerBootS", "Error starting WatchServiceBootStarter", e);
        }
    }
}
