/*
 * Stand-in for the Google Maps v1 add-on, which no registry serves: a layer drawn over a MapView.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A layer of a MapView, which draws it and hands it the touches that no child view took.
 */
public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /**
     * @return true if the event was consumed
     */
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return false;
    }

    /**
     * Called by the MapView for a tap at the given view coordinates.
     *
     * @return true if the tap was handled
     */
    boolean onTap(float x, float y, MapView mapView) {
        return false;
    }
}
