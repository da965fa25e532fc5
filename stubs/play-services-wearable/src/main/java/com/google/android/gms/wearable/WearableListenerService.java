/*
 * Stand-in for Google Play services' wearable data layer, which no registry serves: the service
 * that hears of data item changes. The stand-in's DataApi starts it with an intent of action
 * com.google.android.gms.wearable.DATA_CHANGED for the app's package, which the app's service
 * declares in its intent filter; each such start is one DataEvent for onDataChanged.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.util.Collections;

/**
 * A service told of changed and deleted data items.
 */
public abstract class WearableListenerService extends Service {

    static final String ACTION_DATA_CHANGED = "com.google.android.gms.wearable.DATA_CHANGED";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_URI = "uri";
    private static final String EXTRA_DATA = "data";

    /**
     * Starts the app's listener service, the one in the context's package whose intent filter
     * has ACTION_DATA_CHANGED, with the event.
     */
    static void deliver(Context context, int type, DataItem item) {
        context.startService(new Intent(ACTION_DATA_CHANGED)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_URI, item.getUri())
                .putExtra(EXTRA_DATA, item.getData()));
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    /**
     * Hands the event of a delivery to onDataChanged, then stops unless started again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_DATA_CHANGED.equals(intent.getAction())) {
            Uri uri = intent.getParcelableExtra(EXTRA_URI);
            DataItem item = new DataItem(uri, intent.getBundleExtra(EXTRA_DATA));
            onDataChanged(new DataEventBuffer(Collections.singletonList(
                    new DataEvent(intent.getIntExtra(EXTRA_TYPE, DataEvent.TYPE_CHANGED), item))));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
