/*
 * Stand-in for the Google Maps v1 add-on, which no registry serves: a map view without tiles. It
 * keeps centre, zoom and overlays, draws the overlays on a plain background, lays out its child
 * views at their GeoPoints, pans when dragged and hands taps to the overlays.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A map, projected equirectangularly around its centre: at zoom z the whole world is 256 * 2^z
 * pixels wide.
 */
public class MapView extends ViewGroup {

    private static final int MAX_ZOOM_LEVEL = 21;

    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final int touchSlop;
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoomLevel = 1;
    private float downX, downY, lastX, lastY;
    private boolean dragged;

    /**
     * @param apiKey the Maps API key, which the stand-in doesn't need
     */
    public MapView(Context context, String apiKey) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(Color.rgb(229, 227, 223));
        setWillNotDraw(false);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public int getMaxZoomLevel() {
        return MAX_ZOOM_LEVEL;
    }

    void show(GeoPoint center, int zoomLevel) {
        this.center = center;
        this.zoomLevel = zoomLevel;
        requestLayout();
        invalidate();
    }

    /** Pixels per microdegree at the current zoom. */
    private double scale() {
        return 256.0 * (1 << zoomLevel) / 360e6;
    }

    /**
     * Returns the view coordinates of the point.
     */
    Point toPixels(GeoPoint point) {
        double scale = scale();
        return new Point(
                (int) Math.round(getWidth() / 2 + (point.getLongitudeE6() - center.getLongitudeE6()) * scale),
                (int) Math.round(getHeight() / 2 + (center.getLatitudeE6() - point.getLatitudeE6()) * scale));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * Places each child with MapView.LayoutParams at its point, as its alignment says.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getLayoutParams() instanceof LayoutParams)) {
                continue;
            }
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            Point point = toPixels(params.point);
            int horizontal = params.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vertical = params.alignment & Gravity.VERTICAL_GRAVITY_MASK;
            int left = point.x - (horizontal == Gravity.CENTER_HORIZONTAL ? width / 2 : 0);
            int top = point.y - (vertical == Gravity.BOTTOM ? height : 0);
            child.layout(left, top, left + width, top + height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, false);
        }
    }

    /**
     * Offers the event to the overlays, topmost first; if none consumes it, a drag past the touch
     * slop pans the map and a release without one is a tap for the overlays.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(event, this)) {
                return true;
            }
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged || Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragged = true;
                    double scale = scale();
                    show(new GeoPoint((int) Math.round(center.getLatitudeE6() + (y - lastY) / scale),
                            (int) Math.round(center.getLongitudeE6() - (x - lastX) / scale)), zoomLevel);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                for (int i = overlays.size() - 1; !dragged && i >= 0; i--) {
                    if (overlays.get(i).onTap(x, y, this)) {
                        break;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Layout parameters of a child view that stands at a point of the map.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /** The child's bottom edge is centred on its point. */
        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        public GeoPoint point;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }
}
