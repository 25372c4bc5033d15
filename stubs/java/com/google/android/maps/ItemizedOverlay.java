/*
 * STAND-IN for the Google Maps v1 add-on library (com.google.android.maps) that came with the
 * device and rendered Google's map tiles. No registry serves it and a renderer is not rebuilt:
 * this plain replacement only lets the project's map code run (see README, stubs).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** Draws one marker per item at the item's point, and hands a tap on a marker to onTap(index). */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable mDefaultMarker;
    private final List<Item> mItems = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        mDefaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads the items again through size() and createItem(). */
    protected final void populate() {
        synchronized (mItems) {
            mItems.clear();
            for (int i = 0, n = size(); i < n; i++) {
                mItems.add(createItem(i));
            }
        }
    }

    /** Puts the marker's bottom centre on the point it is drawn at. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Point p = new Point();
        synchronized (mItems) {
            for (Item item : mItems) {
                mapView.getProjection().toPixels(item.getPoint(), p);
                canvas.save();
                canvas.translate(p.x, p.y);
                mDefaultMarker.draw(canvas);
                canvas.restore();
            }
        }
    }

    /** The topmost item (the last drawn) whose marker, as last drawn, holds the tap gets it. */
    @Override
    public boolean onTap(GeoPoint tap, MapView mapView) {
        Point t = mapView.getProjection().toPixels(tap, null);
        Point p = new Point();
        Rect bounds = mDefaultMarker.getBounds();
        int hit = -1;
        synchronized (mItems) {
            for (int i = mItems.size() - 1; i >= 0 && hit < 0; i--) {
                mapView.getProjection().toPixels(mItems.get(i).getPoint(), p);
                if (bounds.contains(t.x - p.x, t.y - p.y)) {
                    hit = i;
                }
            }
        }
        return hit >= 0 && onTap(hit);
    }

    protected boolean onTap(int index) {
        return false;
    }
}
