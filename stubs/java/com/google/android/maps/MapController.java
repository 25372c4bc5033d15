/*
 * STAND-IN for the Google Maps v1 add-on library (com.google.android.maps) that came with the
 * device and rendered Google's map tiles. No registry serves it and a renderer is not rebuilt:
 * this plain replacement only lets the project's map code run (see README, stubs).
 */
package com.google.android.maps;

public class MapController {
    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public int setZoom(int zoomLevel) {
        return mMapView.setZoom(zoomLevel);
    }

    public void animateTo(GeoPoint point) {
        mMapView.setCenter(point);
    }
}
