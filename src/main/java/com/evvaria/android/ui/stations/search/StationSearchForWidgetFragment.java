/*
 * Search screen for picking the station that a departures home-screen widget shows. newInstance
 * stores the widget id in the arguments and onCreate reads it back. Tapping a result stores the
 * station's reference id for that widget, broadcasts an update to the widget provider, shows a
 * confirmation toast and closes the activity.
 */
package com.evvaria.android.ui.stations.search;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.evvaria.android.R;
import com.evvaria.android.model.StationListItem;
import com.evvaria.android.ui.stations.departure.DeparturesWidgetProvider;

public class StationSearchForWidgetFragment extends StationsSearchFragment {

    public static final String EXTRA_WIDGET_ID = "widgetId";

    /**
     * Stays 0 if no arguments were set; when started from the search activity it may hold
     * AppWidgetManager.INVALID_APPWIDGET_ID, the default used there for a missing extra.
     */
    private int widgetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            widgetId = args.getInt(EXTRA_WIDGET_ID);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        StationListItem item = (StationListItem) l.getAdapter().getItem(position);
        sendResult(item);
    }

    private void sendResult(StationListItem item) {
        // The station id is stored before the update broadcast is sent.
        DeparturesWidgetProvider.setStoredStationId(widgetId, item.getReferenceId());

        // The explicit component makes the update go only to DeparturesWidgetProvider, and the ids
        // array limits it to this single widget.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, getActivity(), DeparturesWidgetProvider.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        getActivity().sendBroadcast(intent);

        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.settings_changed), Toast.LENGTH_LONG).show();

        // finishAffinity is only available from Jelly Bean on and closes every activity in the
        // task with this affinity; older versions can only finish this one activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getActivity().finishAffinity();
        } else {
            getActivity().finish();
        }
    }

    public static StationSearchForWidgetFragment newInstance(int widgetId) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_WIDGET_ID, widgetId);

        StationSearchForWidgetFragment fragment = new StationSearchForWidgetFragment();
        fragment.setArguments(args);

        return fragment;
    }
}
