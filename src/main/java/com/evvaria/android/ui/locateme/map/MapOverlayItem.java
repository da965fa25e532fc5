/*
 * Extends the Maps OverlayItem with an optional tap intent and an optional image resource for the
 * info popup. MapOverlayLayer.displayItem reads both when it builds the popup.
 */
package com.evvaria.android.ui.locateme.map;

import android.content.Intent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * An OverlayItem with an optional intent and popup image.
 */
public class MapOverlayItem extends OverlayItem {

  private Intent intent;
  /**
   * A value of -1 means no image; MapOverlayLayer shows the popup image only for values above 0.
   */
  private int leftImageId = -1;

  public MapOverlayItem(GeoPoint point, String title) {
    super(point, title, null);
  }

  /**
   * Creates an Overlay
   *
   * @param point point of overlay
   * @param title title of overlay
   * @param intent intent for overlay click
   */
  public MapOverlayItem(GeoPoint point, String title, Intent intent) {
    // The snippet is null here, so the popup hides its description line.
    super(point, title, null);
    this.intent = intent;
  }

  public MapOverlayItem(GeoPoint point, String title, String snipet) {
    super(point, title, snipet);
  }

  public MapOverlayItem(GeoPoint point, String title, String snipet, Intent intent) {
    super(point, title, snipet);
    this.intent = intent;
  }

  /**
   * Returns intent of overlay.
   *
   * @return intent
   */
  public Intent getIntent() {
    // May be null, in which case the popup hides its arrow and a click on it starts nothing.
    return intent;
  }

  /**
   * Returns the image resource id for the detail popup.
   *
   * @return image resource id
   */
  public int getLeftImageId() {
    return leftImageId;
  }

  /**
   * Sets image resource id to left of info popup.
   *
   * @param leftImageId image resource id
   */
  public void setLeftImageId(int leftImageId) {
    this.leftImageId = leftImageId;
  }

}
