/*
 * Plain station list used as the search results screen. It loads nothing itself, so items appear
 * only when the search manager pushes them through showItems. Results are shown without letter
 * sections.
 */
package com.evvaria.android.ui.stations.search;

import android.os.Bundle;
import android.view.View;

import com.evvaria.android.model.StationListItem;
import com.evvaria.android.ui.stations.AbstractStationsFragment;

public class StationsSearchFragment extends AbstractStationsFragment {

    public StationsSearchFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public static StationsSearchFragment newInstance() {
        // The arguments bundle is empty; the fragment needs no parameters.
        Bundle args = new Bundle();
        StationsSearchFragment fragment = new StationsSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public StationListItem[] loadItems() {
        // The fragment has no items of its own; the list is filled only by the search manager.
        return null;
    }

    @Override
    public boolean getShouldAddLetterSections(StationListItem[] items) {
        // Search results are listed without letter sections.
        return false;
    }
}
