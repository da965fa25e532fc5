package com.evvaria.android.ui.locateme;

import com.evvaria.android.model.NearbyStationListItem;

/**
 * A listener for clicks on the "show on map" text item in the list.
 *
 */
public interface ShowOnMapClickListener {
  /**
   * Called when the user clicks a "show on map" text of a nearby station item.
   *
   * @param nearbyStationListItem is the item which the "show on map" text belongs to.
   */
  void onShowOnMapClick(NearbyStationListItem nearbyStationListItem);
}
