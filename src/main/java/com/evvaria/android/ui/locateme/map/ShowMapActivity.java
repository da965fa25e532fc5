/*
 * Shows the map items passed as extras under a header title and offers a directions menu action.
 * In onCreate, loadItems copies the items array from the extras. onDirectionsClick then builds a
 * maps query from the items' coordinates and hands it to whatever app can view it.
 */
package com.evvaria.android.ui.locateme.map;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evvaria.android.R;
import com.evvaria.android.ui.AbstractStandardActivity;

/**
 * Shows the map items and offers directions to them.
 */
public class ShowMapActivity extends AbstractStandardActivity {

  public static final String INTENT_EXTRAS_KEY_HEADER_TITLE = "evvaria.mapHeaderTitle";
  public static final String INTENT_EXTRAS_KEY_ITEMS = "evvaria.mapItems";
  public static final String INTENT_EXTRAS_KEY_ITEMS_INTENTS = "evvaria.mapItemsIntents";
  private static final String GOOGLE_MAPS_URL = "http://maps.google.com/?";

  /**
   * Filled by loadItems; onDirectionsClick uses only the first two entries.
   */
  private MapItem[] items;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(getIntent().getStringExtra(INTENT_EXTRAS_KEY_HEADER_TITLE));

    // Add the layout
    setContentView(R.layout.activity_show_map);

    loadItems();
  }

  private void loadItems() {
    // Get the map items
    Parcelable[] data = getIntent().getExtras().getParcelableArray(ShowMapActivity.INTENT_EXTRAS_KEY_ITEMS);
    int dataLength = data.length;
    items = new MapItem[dataLength];
    for (int i = 0; i < dataLength; i++) {
      items[i] = (MapItem) data[i];
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_show_map, menu);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    int menuId = item.getItemId();
    if (menuId == R.id.action_directions) {
      onDirectionsClick();
      return true;
    } else if (menuId == android.R.id.home) {
      // The home button behaves like the back button.
      super.onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Called by the directions menu item.
   */

  public void onDirectionsClick() {
    String mapUrl = null;

    int dataLength = items.length;
    // With one item, only the destination is set, as a latitude,longitude pair.
    if (dataLength == 1) {
      MapItem item = items[0];
      mapUrl = GOOGLE_MAPS_URL + "myl=saddr" + "&daddr=" + item.getLatitude() + "," + item.getLongitude();
    } else if (dataLength >= 2) {
      MapItem destinationItem = items[0];
      MapItem startItem = items[1];
      // Route from the second item to the first one
      mapUrl = GOOGLE_MAPS_URL + "saddr=" + startItem.getLatitude() + "," + startItem.getLongitude()
              + "&daddr=" + destinationItem.getLatitude() + "," + destinationItem.getLongitude();
    }

    // ACTION_VIEW lets the system pick an app that can open the maps URL.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl));
    startActivity(intent);
  }
}
