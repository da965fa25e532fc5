/*
 * Station search screen used to pick the station for a notification. Its settings come from the
 * host activity's intent: whether to return straight to the time-interval step, and the item being
 * edited. A click builds a new NotificationListItem from the chosen station, keeping the earlier
 * time interval. It then either returns that item with RESULT_OK or opens TimeIntervalActivity and
 * passes that activity's result on.
 */
package com.evvaria.android.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvaria.android.model.StationListItem;
import com.evvaria.android.ui.stations.search.StationsSearchFragment;

public class SelectFavoriteStationFragment extends StationsSearchFragment {

    public static final String EXTRA_RETURN_TO_TIME_INTERVAL = "return_to_time_interval";

    private NotificationListItem notificationListItem;
    /**
     * When true, picking a station finishes at once instead of opening the time-interval screen.
     */
    private boolean returnToTimeInterval = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read before the list is shown, so both fields are set before any click; the flag
        // defaults to false.
        returnToTimeInterval = getActivity().getIntent().getBooleanExtra(EXTRA_RETURN_TO_TIME_INTERVAL, false);
        notificationListItem = (NotificationListItem) getActivity().getIntent().getSerializableExtra("notification_list_item");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final StationListItem stationListItem = (StationListItem) l.getAdapter().getItem(position);
        // The item is rebuilt rather than changed, because NotificationListItem has no setter for
        // its station.
        notificationListItem = new NotificationListItem(stationListItem, notificationListItem.getTimeInterval());

        if(returnToTimeInterval) {
            sendResult(notificationListItem);
        } else {
            startTimeIntervalActivity();
        }
    }

    private void startTimeIntervalActivity() {
        final Intent i = new Intent(getActivity(), TimeIntervalActivity.class);

        // The same extra key is used in both directions, so TimeIntervalActivity and the caller
        // read and write the item under one name.
        i.putExtra("notification_list_item", notificationListItem);

        startActivityForResult(i, WatchSettingsActivity.REQUEST_CODE_TIME_INTERVAL);
    }

    private void sendResult(NotificationListItem notificationListItem){
        final Intent i = new Intent();

        i.putExtra("notification_list_item", notificationListItem);

        // Sets the result and finishes the host activity, which ends the whole selection flow.
        getActivity().setResult(Activity.RESULT_OK, i);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled time-interval screen leaves this search screen open so another station can
        // be picked.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        // Only the time-interval request is handled; other request codes are ignored after the
        // super call.
        switch (requestCode) {
            case WatchSettingsActivity.REQUEST_CODE_TIME_INTERVAL:
                final NotificationListItem notificationListItem = (NotificationListItem) data.getSerializableExtra("notification_list_item");
                sendResult(notificationListItem);
                break;
        }
    }

    public static SelectFavoriteStationFragment newInstance() {
        // The arguments bundle is empty; the screen's settings come from the activity intent, not
        // from these arguments.
        Bundle args = new Bundle();
        SelectFavoriteStationFragment fragment = new SelectFavoriteStationFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
