/*
 * STAND-IN for the Google Maps v1 add-on library (com.google.android.maps) that came with the
 * device and rendered Google's map tiles. No registry serves it and a renderer is not rebuilt:
 * this plain replacement only lets the project's map code run (see README, stubs).
 */
package com.google.android.maps;

/** A position in microdegrees. */
public class GeoPoint {
    private final int mLatitudeE6;
    private final int mLongitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        mLatitudeE6 = latitudeE6;
        mLongitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return mLatitudeE6;
    }

    public int getLongitudeE6() {
        return mLongitudeE6;
    }
}
