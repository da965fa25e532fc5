/*
 * Holds MapOverlayItem pins for one MapView and shows a popup for a tapped pin. Items live in
 * mOverlays; addOverlay appends to it and calls populate(), after which ItemizedOverlay reads them
 * back through size and createItem. onTap builds the popup in displayItem, anchored above the pin.
 * The popup's layout is tagged with the item index so that onClick can find the item and start its
 * intent. A static map rewrites drag moves and never animates to a tapped pin.
 */
package com.evvaria.android.ui.locateme.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.evvaria.android.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A layer that can be added to a map view. It contains an overlay of map items.
 */
public class MapOverlayLayer extends ItemizedOverlay<MapOverlayItem> implements View.OnClickListener {

  private Context context;
  private MapView mapView;
  /**
   * The index in this list is the item id used by onTap, displayItem and onClick.
   */
  private ArrayList<MapOverlayItem> mOverlays = new ArrayList<MapOverlayItem>();
  private boolean staticMap = false;
  /**
   * Map center recorded on each finger lift and after animating to a pin; mapHasBeenMoved compares
   * the current center against it.
   */
  private GeoPoint currentMapCenter = null;

  /**
   * Create a new layer.
   *
   * @param context the context
   * @param mapView the map view
   * @param defaultMarker the default marker resource (the foreground image to be displayed at each
   *        layer item location)
   */
  public MapOverlayLayer(Context context, MapView mapView, Drawable defaultMarker) {
    super(boundCenter(defaultMarker));

    this.context = context;
    this.mapView = mapView;
    currentMapCenter = this.mapView.getMapCenter();
  }

  public MapOverlayLayer(Context context, MapView mapView, Drawable defaultMarker, boolean staticMap) {
    this(context, mapView, defaultMarker);
    this.staticMap = staticMap;
  }

  @Override
  protected MapOverlayItem createItem(int i) {
    return mOverlays.get(i);
  }

  @Override
  public int size() {
    return mOverlays.size();
  }

  /**
   * Add a new item to the layer.
   *
   * @param overlay the item
   */
  public void addOverlay(MapOverlayItem overlay) {
    // getMarker(0) is the item's own marker, null unless one was set. Only such markers are
    // centered here, because the default marker was already centered in the constructor.
    Drawable marker = overlay.getMarker(0);
    if (marker != null) {
      marker = boundCenter(marker);
      overlay.setMarker(marker);
    }
    mOverlays.add(overlay);
    // populate must follow every addition so that ItemizedOverlay re-reads size and createItem.
    populate();
  }

  /**
   * Draw on the map view. Shadows are never drawn.
   *
   * @param canvas the canvas
   * @param mapView the map view
   * @param shadow ignored
   */
  @Override
  public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    super.draw(canvas, mapView, false);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event, MapView mapView) {
    // On a static map a move event is rewritten as ACTION_CANCEL. Because this method returns
    // false, the event is not consumed here.
    if (event.getAction() == MotionEvent.ACTION_MOVE && staticMap) {
      event.setAction(MotionEvent.ACTION_CANCEL);
    }
    if (event.getAction() == MotionEvent.ACTION_UP) {
      if (mapHasBeenMoved()) {
        // Remove an open popup view so it doesn't
        // stay on top of the map view
        mapView.removeAllViews();
      }
      this.currentMapCenter = this.mapView.getMapCenter();
    }
    return false;
  }

  private boolean mapHasBeenMoved() {
    if (currentMapCenter == null) {
      return false;
    } else {
      GeoPoint newMapCenter = mapView.getMapCenter();
      return currentMapCenter.getLatitudeE6() != newMapCenter.getLatitudeE6() || currentMapCenter.getLongitudeE6() != newMapCenter.getLongitudeE6();
    }
  }

  /**
   * Handle user clicking the pin on the map.
   *
   * @param id the index of the item
   * @return true if the display was changed
   */
  @Override
  protected boolean onTap(int id) {
    // Without a context or a map view no popup can be built, so ItemizedOverlay's default tap
    // handling applies.
    if (context == null || mapView == null) {
      return super.onTap(id);
    } else {
      displayItem(id);
      return true;
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // displayItem set the view id to the item index, and the range check ignores views with any
    // other id.
    if (id >= 0 && id < mOverlays.size()) {
      MapOverlayItem overlay = mOverlays.get(id);
      Intent intent = overlay.getIntent();
      if (intent != null) {
        context.startActivity(intent);
      }
    }
  }

  /**
   * Display an overlay.
   *
   * @param id the index of the item
   */
  public void displayItem(int id) {
    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The popup is inflated without a parent because it is added to the MapView with its own
    // layout parameters below.
    ViewGroup panel = (ViewGroup) layoutInflater.inflate(R.layout.map_popup, null);

    MapOverlayItem item = mOverlays.get(id);

    // Title
    TextView title = (TextView) panel.findViewById(R.id.map_popup_title);
    title.setText(item.getTitle());

    // Description
    TextView description = (TextView) panel.findViewById(R.id.map_popup_description);
    if (item.getSnippet() != null) {
      description.setText(item.getSnippet());
    } else {
      description.setVisibility(View.GONE);
    }

    ImageView arrow = (ImageView) panel.findViewById(R.id.map_popup_arrow);
    if (item.getIntent() == null) {
      arrow.setVisibility(View.GONE);
    }

    // Image
    int imageResource = item.getLeftImageId();
    ImageView image = (ImageView) panel.findViewById(R.id.map_popup_image);
    // The image view is made visible only for a positive resource id, so the -1 default leaves the
    // layout's own visibility.
    if (imageResource > 0) {
      image.setImageDrawable(context.getResources().getDrawable(imageResource));
      image.setVisibility(View.VISIBLE);
    }

    // Layout parameters
    GeoPoint point = item.getPoint();
    // BOTTOM_CENTER places the popup's bottom edge centered on the pin's point, so the popup sits
    // above the marker.
    MapView.LayoutParams layoutParameters = new MapView.LayoutParams(
            MapView.LayoutParams.WRAP_CONTENT,
            MapView.LayoutParams.WRAP_CONTENT,
            point, MapView.LayoutParams.BOTTOM_CENTER);

    // Remove old info
    mapView.removeAllViews();

    // Add Popup dialog
    mapView.addView(panel, layoutParameters); // Display items on top of the map
    // The popup layout gets the item index as its view id and this layer as its click listener,
    // which is how onClick finds the item.
    View mapLayoutView = panel.findViewById(R.id.map_popup_layout);
    mapLayoutView.setId(id);
    mapLayoutView.setOnClickListener(this);
    mapView.postInvalidate();

    // Only a non-static map animates to the pin. The new center is stored at once so the next
    // finger lift compares against it.
    if (!this.staticMap) {
      // Move to point
      MapController mapController = mapView.getController();
      mapController.animateTo(point);
      currentMapCenter = point;
    }
  }

  /**
   * Remove all items from our layer that have a marker set.
   */
  public void clearCurrentPositonOverlayItem() {
    // Removes every item that has its own marker and keeps those that use the layer's default.
    Iterator<MapOverlayItem> iterator = mOverlays.iterator();
    while (iterator.hasNext()) {
      MapOverlayItem item = iterator.next();
      if (item.getMarker(0) != null) {
        iterator.remove();
      }
    }
    // ItemizedOverlay re-reads size and createItem, as after an addition.
    populate();
  }
}
