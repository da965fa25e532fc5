/*
 * Hosts MapActivity inside a fragment through LocalActivityFragment, supplying the intent that
 * starts it and the tag it is kept under.
 */
package com.evvaria.android.ui.locateme.map;

import android.content.Intent;

import com.evvaria.android.ui.base.LocalActivityFragment;

/**
 *
 * Implementation of LocalActivityFragment for MapActivity.
 */
public class MapFragment extends LocalActivityFragment {

  @Override
  public Intent getLocalActivityIntent() {
    return new Intent(getActivity(), MapActivity.class);
  }

  @Override
  public String getTagForActivity() {
    return "mapActivity";
  }

}
