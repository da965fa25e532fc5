/*
 * Lists the stations of one group within one schedule, using a group id and name passed in the
 * fragment arguments. newInstance builds those arguments, onCreate reads them back, and loadItems
 * asks the schedule database service for that group's stations.
 */
package com.evvaria.android.ui.stations;

import android.os.Bundle;

import com.google.common.collect.Lists;
import com.evvaria.android.App;
import com.evvaria.android.model.StationListItem;
import com.evvaria.android.network.model.Schedule;

import java.util.ArrayList;

public class StationsFragment extends AbstractStationsFragment {

    private static final String LOG_TAG = "StationsFragment";
    
    public static final String ARG_GROUP_ID = "arg_gr_id";
    public static final String ARG_GROUP_NAME = "arg_gr_name";
    
    private int groupId;
    private String groupName;
    
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are expected to come from newInstance, because both keys are read without
        // checking that the bundle exists.
        Bundle b = getArguments();
        groupId = b.getInt(ARG_GROUP_ID);
        groupName = b.getString(ARG_GROUP_NAME);
    }

    @Override
    public StationListItem[] loadItems() {
        Schedule schedule = getSchedule();
        return App.getInstance().getScheduleDatabaseService().getStations(schedule, groupId, false);
    }

    public static StationsFragment newInstance(Schedule schedule, int groupId, String groupName) {
        Bundle args = new Bundle();
        // The schedule is passed by its URL, as a one-element list under the key
        // evvaria.schedules, not as the object itself.
        ArrayList<String> scheduleUrls = Lists.newArrayList(new String[]{schedule.getUrl()});
        args.putStringArrayList("evvaria.schedules", scheduleUrls);
        args.putInt(ARG_GROUP_ID, groupId);
        args.putString(ARG_GROUP_NAME, groupName);
        StationsFragment fragment = new StationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }
}
