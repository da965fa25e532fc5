/*
 * Stand-in for the Google Maps v1 add-on, which no registry serves: the activity that hosts a
 * MapView.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * An activity that shows a MapView.
 */
public abstract class MapActivity extends Activity {

    /**
     * Tells whether the activity shows a route on its map.
     */
    protected abstract boolean isRouteDisplayed();
}
