/*
 * STAND-IN for the Google Maps v1 add-on library (com.google.android.maps) that came with the
 * device and rendered Google's map tiles. No registry serves it and a renderer is not rebuilt:
 * this plain replacement only lets the project's map code run (see README, stubs).
 */
package com.google.android.maps;

import android.graphics.Canvas;

/** Something drawn over the map that may take taps. */
public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Returns true to be drawn again at once; this one asks for no further drawing. */
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        draw(canvas, mapView, shadow);
        return false;
    }

    /** Returns true when the tap was handled, so that the overlays below do not get it. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
