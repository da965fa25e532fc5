/*
 * Stand-in for the Google Maps v1 add-on, which no registry serves: one marker of an
 * ItemizedOverlay.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * A point on the map with a title, a snippet and an optional marker of its own.
 */
public class OverlayItem {

    private final GeoPoint point;
    private final String title;
    private final String snippet;
    private Drawable marker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * Returns the item's own marker, or null when it uses its overlay's default marker. The
     * stand-in has no marker states.
     */
    public Drawable getMarker(int stateBitset) {
        return marker;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }
}
