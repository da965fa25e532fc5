/*
 * Fills station rows by letting the parent adapter build each row and then putting a line icon,
 * drawn from the item's line icon description and schedule, into the row's image view. Each icon
 * is drawn once per description and kept in a per-adapter map, so rows that share a description
 * reuse one Drawable. When the map grows past 300 entries it is cleared completely rather than
 * trimmed.
 */
package com.evvaria.android.ui.stations;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvaria.android.App;
import com.evvaria.android.model.ListItemWithImageAndSubtitle;
import com.evvaria.android.model.StationListItem;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.ui.list.ListItemWithImageAndSubtitleAdapter;

import java.util.HashMap;
import java.util.Map;

public class StationListItemAdapter extends ListItemWithImageAndSubtitleAdapter {
   
    /**
     * Keyed by line icon description and shared by every row of this adapter, so equal
     * descriptions from different schedules get whichever icon was drawn first.
     */
    private Map<String, Drawable> lineIconCache = new HashMap<String, Drawable>();

    public StationListItemAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }
    
    public StationListItemAdapter(Context context, StationListItem[] items,
            int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public View getItemView(ListItemWithImageAndSubtitle item, View convertView,
            ViewGroup parent, LayoutInflater inflater) {
        View row = super.getItemView(item, convertView, parent, inflater);

        // The cast requires every item handed to this adapter to be a StationListItem.
        StationListItem stationListItem = (StationListItem) item;
        
        String lineIconDescription = stationListItem.getLineIconDescription();
        // Items without a description keep the image the parent row already set.
        if (lineIconDescription != null) {

            Drawable lineIcon = lineIconCache.get(lineIconDescription);
            if (lineIcon == null) {
                Resources resources = getContext().getResources();
                Schedule schedule = (Schedule)stationListItem.getSchedule();
                lineIcon = App.getInstance().getLineIconDrawer()
                        .drawLineIcon(resources, schedule, App.getInstance().getLineManager(), lineIconDescription);
                lineIconCache.put(lineIconDescription, lineIcon);

                // keep the icon cache from growing without bound
                if (lineIconCache.size() > 300) {
                    // The clear runs after the put, so the icon just drawn is dropped too but is
                    // still shown for this row; the 301st distinct description empties the map.
                    lineIconCache.clear();
                }
            }

            // The parent's row must carry a ListItemHolderWithImage as its tag, or this cast
            // fails.
            ListItemHolderWithImage holder = (ListItemHolderWithImage) row.getTag();

            holder.getImageView().setImageDrawable(lineIcon);
        }
        
        return row;
    }
}
