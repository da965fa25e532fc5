package com.evvaria.android.core;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

public final class MapsUtils {

    private MapsUtils() {
    }

    /** @return the point at the given WGS84 degrees */
    public static GeoPoint convertToGeoPoint(double latitude, double longitude) {
        return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
    }

    /**
     * Centres the map on the point at the given zoom level.
     *
     * @param animate whether to move there smoothly
     */
    public static void prepareMap(MapView mapView, GeoPoint center, int zoom, boolean animate) {
        mapView.getController().setZoom(zoom);
        if (animate) {
            mapView.getController().animateTo(center);
        } else {
            mapView.getController().setCenter(center);
        }
    }
}
