/*
 * Array adapter for time lists that records whether times show as relative or absolute and keeps
 * the current time of day in whole minutes for subclasses to compare against.
 */
package com.evvaria.android.ui.stations.departure;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evvaria.android.core.TimeUtils;

public class AbstractTimeListItemAdapter<T> extends ArrayAdapter<T> {

    protected final int mLayoutId;

    protected boolean timeModeRelative;

    protected int currentMinutes;

    public AbstractTimeListItemAdapter(Context context, int layoutId, T[] items,
            boolean timeModeRelative) {
        super(context, layoutId, items);
        this.mLayoutId = layoutId;

        this.timeModeRelative = timeModeRelative;
       
        // Sets currentMinutes before the first bind; callers refresh it later through
        // updateCurrentTime.
        updateCurrentTime();
    }

    /**
     * Does not notify; callers call notifyDataSetChanged, as AbstractTimeActivity does.
     */
    public void setTimeModeRelative(boolean timeModeRelative) {
        this.timeModeRelative = timeModeRelative;
    }
    
    public boolean isTimeModeRelative() {
        return this.timeModeRelative;
    }
    
    public void updateCurrentTime() {
        // Integer division drops the seconds: for example, 37,380 s gives 623 minutes, that is
        // 10:23.
        this.currentMinutes = TimeUtils.getCurrentTimeInSecondsSinceMidnight() / 60;
    }
    

}
