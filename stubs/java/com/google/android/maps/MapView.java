/*
 * STAND-IN for the Google Maps v1 add-on library (com.google.android.maps) that came with the
 * device and rendered Google's map tiles. No registry serves it and a renderer is not rebuilt:
 * this plain replacement only lets the project's map code run (see README, stubs).
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain map: a grey canvas with its overlays drawn over it, in a simple projection around the
 * centre (equal pixels per degree on both axes, 256 pixels for 360 degrees at zoom 0).
 */
public class MapView extends ViewGroup {

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        /** Where the view stands; null puts it at x, y of the view. */
        public GeoPoint point;
        /** Offset in pixels from the point. */
        public int x;
        public int y;
        /** Which part of the view sits on the point, as Gravity bits. */
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private final MapController mController = new MapController(this);
    private final List<Overlay> mOverlays = new CopyOnWriteArrayList<Overlay>();
    private volatile GeoPoint mCenter = new GeoPoint(0, 0);
    private volatile int mZoom = 1;

    private final Projection mProjection = new Projection() {
        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            double scale = pixelsPerDegree();
            out.x = getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - mCenter.getLongitudeE6()) / 1E6 * scale);
            out.y = getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - mCenter.getLatitudeE6()) / 1E6 * scale);
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double scale = pixelsPerDegree();
            return new GeoPoint(mCenter.getLatitudeE6() + (int) Math.round((getHeight() / 2 - y) / scale * 1E6),
                    mCenter.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / scale * 1E6));
        }
    };

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setClickable(true);
        setBackgroundColor(Color.LTGRAY);
    }

    public MapController getController() {
        return mController;
    }

    /** The live list of overlays, drawn first to last; taps go last to first. */
    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public int getZoomLevel() {
        return mZoom;
    }

    public Projection getProjection() {
        return mProjection;
    }

    int setZoom(int zoomLevel) {
        mZoom = Math.max(1, Math.min(21, zoomLevel));
        changed();
        return mZoom;
    }

    void setCenter(GeoPoint center) {
        mCenter = center;
        changed();
    }

    private double pixelsPerDegree() {
        return 256.0 * (1 << mZoom) / 360.0;
    }

    private void changed() {
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long when = getDrawingTime();
        for (Overlay overlay : mOverlays) {
            overlay.draw(canvas, this, false, when);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GeoPoint p = mProjection.fromPixels((int) event.getX(), (int) event.getY());
            for (int i = mOverlays.size() - 1; i >= 0; i--) {
                if (mOverlays.get(i).onTap(p, this)) {
                    break;
                }
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point p = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.point != null) {
                mProjection.toPixels(lp.point, p);
            } else {
                p.set(0, 0);
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
            int left = p.x + lp.x - (horizontal == Gravity.CENTER_HORIZONTAL ? w / 2 : horizontal == Gravity.RIGHT ? w : 0);
            int top = p.y + lp.y - (vertical == Gravity.BOTTOM ? h : vertical == Gravity.CENTER_VERTICAL ? h / 2 : 0);
            child.layout(left, top, left + w, top + h);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, Gravity.TOP | Gravity.LEFT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }
}
