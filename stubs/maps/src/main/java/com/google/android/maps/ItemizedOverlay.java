/*
 * Stand-in for the Google Maps v1 add-on, which no registry serves: an overlay of markers that
 * draws them at their points and hands a tap on one to onTap(index).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of items, each drawn with its own marker or the default one, centred on its point
 * as the marker's bounds say.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /**
     * Sets the marker's bounds to its own size, centred on (0, 0).
     */
    protected static Drawable boundCenter(Drawable marker) {
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        marker.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /**
     * Reads the items again through size and createItem.
     */
    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    /**
     * Draws each item's marker at its point; there are no shadows.
     */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        for (Item item : items) {
            Point point = mapView.toPixels(item.getPoint());
            canvas.save();
            canvas.translate(point.x, point.y);
            markerOf(item).draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Called when the item's marker was tapped.
     *
     * @return true if the tap was handled
     */
    protected boolean onTap(int index) {
        return false;
    }

    /**
     * Hands the tap to onTap(index) for the topmost item whose marker bounds hold it.
     */
    @Override
    boolean onTap(float x, float y, MapView mapView) {
        for (int i = items.size() - 1; i >= 0; i--) {
            Point point = mapView.toPixels(items.get(i).getPoint());
            Rect bounds = markerOf(items.get(i)).getBounds();
            if (bounds.contains((int) x - point.x, (int) y - point.y)) {
                return onTap(i);
            }
        }
        return false;
    }

    private Drawable markerOf(Item item) {
        Drawable marker = item.getMarker(0);
        return marker != null ? marker : defaultMarker;
    }
}
