/*
 * Settings screen for the departures widget, reusing the station search screen unchanged.
 */
package com.evvaria.android.ui.stations.departure;

import com.evvaria.android.ui.stations.search.StationsSearchActivity;

public class DeparturesWidgetConfigureActivity extends StationsSearchActivity {
        
}
