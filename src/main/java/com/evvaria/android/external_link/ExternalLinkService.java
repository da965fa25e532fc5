/*
 * Handles a request from outside the app to show departures in two steps:
 * checkAndStorePossibleExternalIntent must run first to capture the station id from the incoming
 * intent, and handleExternalParametersSentInIntent later launches DeparturesActivity for it. The
 * stored parameters are consumed and cleared, so a second handle call does nothing.
 */
package com.evvaria.android.external_link;

import android.app.Activity;
import android.content.Intent;

import com.evvaria.android.ui.stations.departure.DeparturesActivity;

public class ExternalLinkService {

    
    public static final String EXTERNAL_CALL_TO_SHOW_DEPARTURES = ".SHOW_DEPARTURES";
    
    public static final String DEPARTURE_STATION_ID = "departureDidokNumber";
    
    private ExternalIntentParameters externalIntentParameters;
 
    public void checkAndStorePossibleExternalIntent(Intent intent) 
    {
        // Cleared first, so an intent without the matching action discards any earlier request
        // that was never handled.
        externalIntentParameters = null;
        String intentAction = intent.getAction();
        if (null != intentAction) {
            // Matches by suffix, so any action ending in ".SHOW_DEPARTURES" qualifies; the station
            // extra may be missing, and then the handle step launches nothing.
            if (intentAction.endsWith(EXTERNAL_CALL_TO_SHOW_DEPARTURES)) {
                String departureStationId = intent.getStringExtra(DEPARTURE_STATION_ID);
                externalIntentParameters = new ExternalIntentParameters();
                externalIntentParameters.setDepartureStationId(departureStationId);
            }
        }
    }

    public void handleExternalParametersSentInIntent(Activity activity) 
    {
        if (null == externalIntentParameters)
            return;
            
        String departureStationId = externalIntentParameters.getDepartureStationId();
        if (departureStationId != null) {
            Intent intentToLaunch = DeparturesActivity.getDeparturesActivityIntent(activity, departureStationId);
            if (intentToLaunch != null) {
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                // DeparturesActivity in the task instead of stacking a new one on top.
                intentToLaunch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intentToLaunch);
            }
        }
        
        externalIntentParameters = null;
    }

}
