/*
 * Receives stations data from the wearable data layer and turns it into one wearable-only
 * notification; ChangeLocationActivity also calls it to repost that notification after the active
 * station changes. onDataChanged parses the "stations" JSON of each changed data item and posts
 * the notification, and it cancels the notification when an item is deleted. The notification uses
 * NotificationDisplayActivity as its custom display and, when there are several stations, adds an
 * action that opens ChangeLocationActivity; both receive the Stations as an extra. Once the
 * GoogleApiClient connects, its callbacks delete the notification data items, and they disconnect
 * when the deletion result arrives.
 */
package com.evvaria.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import org.json.JSONException;

public class NotificationUpdateService extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, ResultCallback<DataApi.DeleteDataItemsResult> {
	private static final String LOG_TAG = "NotificationUpdService";
    /**
     * Built in onCreate, used in onConnected for the deletion, and disconnected in onResult.
     */
    private GoogleApiClient mGoogleApiClient;
	
    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	Log.i(LOG_TAG, "NotificationUpdateService created");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }	
	
	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
        Log.i(LOG_TAG, "onDataChanged()");
        
        for (DataEvent event : dataEvents) {
            // Events of any other type are skipped.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
            	// Get the Data Map that was stored in the DataItem
                DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                DataMap dataMap = dataMapItem.getDataMap();
                
                String stationsJson = dataMap.getString("stations");
                
                Log.i(LOG_TAG, "Stations: " + stationsJson);
                
                Stations stations = null;
                
                try {
                	// If the JSON cannot be parsed, the warning is logged and this event posts
                	// nothing; later events in the buffer are still handled.
                	stations = DeparturesSerializer.deserializeStations(stationsJson);
				} catch (JSONException e) {
					Log.w(LOG_TAG, "Problem parsing stations", e);
				}

				if (stations != null) {
					buildWearableOnlyNotification(this, stations);
				}
            } else if (event.getType() == DataEvent.TYPE_DELETED) {
                Log.d(LOG_TAG, "DataItem deleted: " + event.getDataItem().getUri().getPath());
                
                NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                // Every deleted item cancels the same notification id, whatever its path.
                notificationManager.cancel(Constants.NOTIFICATION_ID);
            }
        }		
	}

	/**
	 * Does nothing below API level 20, KITKAT_WATCH, where Notification.WearableExtender is not
	 * available. Each call posts under Constants.NOTIFICATION_ID and so replaces the previous
	 * notification.
	 */
	public static void buildWearableOnlyNotification(Context context, final Stations stations) {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
	        final float desiredHeightDP = 256;
	        // Converts 256 dp using the display density, for example 512 px at density 2.0.
	        final int desiredHeightPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	                desiredHeightDP, context.getResources().getDisplayMetrics());
	        
	        // Create an intent for switching location and build a wearable action from it
	        Intent changeLocationIntent = new Intent(context, ChangeLocationActivity.class);
	        changeLocationIntent.putExtra("stations", stations);
	        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
	        // the activity always gets the Stations from the latest call. Intent matching ignores
	        // extras, so the extras alone would not produce a separate PendingIntent.
	        PendingIntent changeLocationPendingIntent = PendingIntent.getActivity(context, 0, changeLocationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	        
	        
	        // The display intent gets its own data URI so it differs from the change location intent
	        Intent displayIntent = new Intent(context, NotificationDisplayActivity.class);
	        // desiredHeightDP is a float, so the path reads height/256.0.
	        displayIntent.setData(Uri.fromParts("example", "height/" + desiredHeightDP, null));
	        displayIntent.putExtra("stations", stations);
	        PendingIntent displayPendingIntent = PendingIntent.getActivity(context, 0, displayIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

	        Notification.Builder builder;
	        
	        // in case more than 1 station add button to switch station/location
	        if (stations.getStationDepartures().size() > 1 ) {
		        // This branch adds the change-location action; with a single station there is
		        // nothing to switch to, so the other branch leaves it out.
		        builder = new Notification.Builder(context)
		                .setContentTitle(stations.getActiveStation())
		                .setContentText(stations.getActiveStation())
		                .setPriority(Notification.PRIORITY_HIGH)
		                .setSmallIcon(R.drawable.ic_launcher)
		                .addAction(new Notification.Action(
		                    R.drawable.location_icon, context.getString(R.string.change_location),
		                    changeLocationPendingIntent));
	        } else {
		        builder = new Notification.Builder(context)
		        	.setContentTitle(stations.getActiveStation())
		            .setContentText(stations.getActiveStation())
		            .setPriority(Notification.PRIORITY_HIGH)
		            .setSmallIcon(R.drawable.ic_launcher);
	        }
	        // Attaches the display intent, the large size preset and the custom height to the
	        // builder, which is built again below.
	        builder.extend(new Notification.WearableExtender()
	        	.setDisplayIntent(displayPendingIntent)
	        	.setCustomSizePreset(Notification.WearableExtender.SIZE_LARGE)	        		           
	            .setCustomContentHeight(desiredHeightPixels))
	        	.build();
	        
	        NotificationManager notificationManager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
	        
	        // cancel the old notification before posting the new one
	        notificationManager.cancel(Constants.NOTIFICATION_ID);

	        // Posting under the same id replaces the notification on the watch instead of stacking
	        // a second one.
	        Notification notification = builder.build();
	        notificationManager.notify(Constants.NOTIFICATION_ID, notification);
    	}
    }

	@Override
	public void onConnected(Bundle connectionHint) {
        // delete the DataItem recreating the notification
        Uri uri = new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).path(Constants.NOTIFICATION_PATH).build();
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Deleting Uri: " + uri.toString());
        }
        // The deletion runs asynchronously, and its result is delivered to onResult on this
        // service.
        PendingResult<DataApi.DeleteDataItemsResult> pendingResult = Wearable.DataApi.deleteDataItems(
                mGoogleApiClient, uri);		

        pendingResult.setResultCallback(this);		
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Only logs; nothing here reconnects or retries.
		Log.i(LOG_TAG, "onConnectionSuspended");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Only logs; the deletion in onConnected does not run unless the client connects.
		Log.i(LOG_TAG, "onConnectionFailed");
	}

	@Override
	public void onResult(DataApi.DeleteDataItemsResult deleteDataItemsResult) {
        if (!deleteDataItemsResult.getStatus().isSuccess()) {
                Log.e(LOG_TAG, "dismissWearableNotification(): failed to delete DataItem");
        }
        // Disconnects whether or not the deletion succeeded, so each connection serves one
        // deletion.
        mGoogleApiClient.disconnect();		
	}
}
