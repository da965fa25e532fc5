/*
 * Stand-in for the Google Maps v1 add-on, which no registry serves: moves and zooms its MapView.
 */
package com.google.android.maps;

/**
 * Changes the centre and zoom of one MapView.
 */
public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Moves the map to the point. The stand-in doesn't animate: the map is there at once.
     */
    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void setCenter(GeoPoint point) {
        mapView.show(point, mapView.getZoomLevel());
    }

    /**
     * Sets the zoom, kept between 1 and the map's maximum.
     *
     * @return the zoom set
     */
    public int setZoom(int zoomLevel) {
        mapView.show(mapView.getMapCenter(), Math.max(1, Math.min(zoomLevel, mapView.getMaxZoomLevel())));
        return mapView.getZoomLevel();
    }
}
