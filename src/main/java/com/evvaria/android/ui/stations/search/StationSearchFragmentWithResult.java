/*
 * Search screen that returns the tapped station to the activity that started it instead of acting
 * on it. The clicked list item is rebuilt as a Station and put into the result intent under
 * RESULT_DATA with RESULT_OK. The hosting activity then finishes so the caller receives it.
 */
package com.evvaria.android.ui.stations.search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evvaria.android.model.StationListItem;
import com.evvaria.android.station.model.Station;

public class StationSearchFragmentWithResult extends StationsSearchFragment {

    public static final String RESULT_DATA = "resultData";

    public StationSearchFragmentWithResult() {
    }

    /**
     * Only constructs the fragment; unlike the other search fragments' factories it sets no
     * arguments bundle.
     */
    public static StationSearchFragmentWithResult startFragmentForResult() {
        return new StationSearchFragmentWithResult();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        StationListItem item = (StationListItem) l.getAdapter().getItem(position);
        double longitude = item.getLocation().getLongitude();
        double latitude = item.getLocation().getLatitude();
        // Built from the list item's reference id, name, place and coordinates only; the type is
        // fixed to "station" and the fifth argument is left empty.
        Station station = new Station(item.getReferenceId(), "station", item.getName(), item.getPlace(), "", longitude, latitude);
        Intent intent = new Intent();
        intent.putExtra(RESULT_DATA, station);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public String getLogTag() {
        return "SearchFragmentWithResult";
    }

}
