/*
 * Binds each stop of a trip to a row with a line segment image, an optional line icon, title,
 * subtitle and arrival time, and dims rows before the current station or whose arrival minute has
 * passed. currentStationIndex is set by the activity and also updated by prepareAppropriateImage
 * whenever a current-type row is bound. Both getView, which picks the row background, and
 * getPearlItemView, which picks the text styles, depend on it. lastIndex is fixed from the array
 * length at construction and picks the end-of-line image.
 */
package com.evvaria.android.ui.stations.departure.pearlchain;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaria.android.core.TimeUtils;
import com.evvaria.android.core.ui.R;
import com.evvaria.android.model.PearlChainListItem;
import com.evvaria.android.ui.stations.departure.AbstractTimeListItemAdapter;

/**
 * Pearl chain list item list adapter.
 */
public class PearlChainListItemAdapter extends
        AbstractTimeListItemAdapter<PearlChainListItem> {

    /**
     * Stays 0 for an empty array, when no rows are bound.
     */
    private int lastIndex;

    private boolean colorLastItem;
    /**
     * While this stays Integer.MAX_VALUE every position compares as before the current station, so
     * every row gets the disabled styles and the light grey line.
     */
    protected int currentStationIndex = Integer.MAX_VALUE;
	private boolean displayLineIcons = true;

    public PearlChainListItemAdapter(Context context, int resource,
                                     PearlChainListItem[] objects, boolean timeModeRelative,
                                     boolean realTime) {
        super(context, resource, objects, timeModeRelative);
        if (objects.length > 0) {
            lastIndex = objects.length - 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PearlChainListItem item = getItem(position);

        final View pearlItem = getPearlItemView(item, position, convertView,
                parent);

        final Resources resources = getContext().getResources();

        final TextView title = (TextView) pearlItem
                .findViewById(R.id.pearl_item_title);
        final TextView subTitle = (TextView) pearlItem
                .findViewById(R.id.pearl_item_subtitle);
        final TextView time = (TextView) pearlItem
                .findViewById(R.id.pearl_item_time);

        // Runs after getPearlItemView, so the white text set here overrides its text appearances.
        // Every branch sets a background, which resets recycled rows.
        if (position == currentStationIndex) {
            pearlItem.setBackgroundDrawable(resources.getDrawable(
                    R.drawable.pearl_chain_current_station_background));
			int color = resources.getColor(android.R.color.white);
            title.setTextColor(color);
            subTitle.setTextColor(color);
            time.setTextColor(color);
        } else {
            if (colorLastItem && position == getCount() - 1) {
                pearlItem
                        .setBackgroundColor(resources
                                .getColor(R.color.pearl_chain_end_station_background_normal));
            } else {
                pearlItem.setBackgroundColor(resources
                        .getColor(android.R.color.transparent));
            }
        }

        return pearlItem;
    }

    @Override
    public void setTimeModeRelative(boolean timeModeRelative) {
        this.timeModeRelative = timeModeRelative;
    }

    /**
     * Reuses convertView when given and inflates a new row otherwise.
     */
    private View getPearlItemView(PearlChainListItem item, int position, View view, ViewGroup parent) {

        if (view == null) {
            view = ((Activity) getContext()).getLayoutInflater().inflate(
                    R.layout.list_item_pearl_chain, parent, false);
        }

        TextView titleTextView = (TextView) view
                .findViewById(R.id.pearl_item_title);
        TextView subtitleTextView = (TextView) view
                .findViewById(R.id.pearl_item_subtitle);
        TextView arrivalTimeTextView = (TextView) view
                .findViewById(R.id.pearl_item_time);
        ImageView lineImageView = (ImageView) view
                .findViewById(R.id.pearl_item_line_image);
        ImageView lineNumberImageView = (ImageView) view.findViewById(R.id.pearl_item_line_number_image);

        int stationType = item.getStationType();
        // Real-time delay is added before formatting and comparing; for example an arrival of
        // 29700 s with a 120 s delay gives 29820 s, minute 497, which is compared with
        // currentMinutes.
        int arrivalTimeSeconds = item.getArrivalTime() + item.getRealTimeDifferenceInSeconds();
        int arrivalTimeMinutes = arrivalTimeSeconds / 60;
        String time = TimeUtils.formatTime(arrivalTimeSeconds,
                timeModeRelative);

        // Runs before the styling below because it can move currentStationIndex to this row, and
        // the position comparison then sees the new value.
        lineImageView.setImageResource(prepareAppropriateImage(stationType,
                position, currentMinutes, arrivalTimeSeconds));

		if (displayLineIcons) {
			lineNumberImageView.setImageDrawable(item.getImageDrawable());
		}

        arrivalTimeTextView.setText(time);

        titleTextView.setText(item.getTitle());

        final String stationTypeName = item.getSubtitle();
        subtitleTextView.setText(stationTypeName);

        if (TextUtils.isEmpty(stationTypeName)) {
            subtitleTextView.setVisibility(View.GONE);
        } else {
            subtitleTextView.setVisibility(View.VISIBLE);
        }

        // Rows before the current station, then rows whose arrival minute is already past, get the
        // disabled styles; the rest get the normal ones. A current-type row then gets its own
        // title style.
        if (position < currentStationIndex) {
            arrivalTimeTextView
                    .setTextAppearance(getContext(),
                            R.style.pearl_item_arrival_time_disabled);
            titleTextView.setTextAppearance(
                    getContext(),
                    R.style.list_item_title_disabled_pearl_chain);

        } else if (arrivalTimeMinutes < currentMinutes) {
            arrivalTimeTextView
                    .setTextAppearance(getContext(),
                            R.style.pearl_item_arrival_time_disabled);
            titleTextView.setTextAppearance(
                    getContext(),
                    R.style.list_item_title_disabled_pearl_chain);
        } else {
            arrivalTimeTextView.setTextAppearance(getContext(),
                    R.style.pearl_item_arrival_time);
            titleTextView.setTextAppearance(getContext(),
                    R.style.list_item_title);
        }

        if (stationType == PearlChainListItem.STATION_TYPE_CURRENT) {
            titleTextView.setTextAppearance(getContext(),
                    R.style.pearl_current_item_title);
        }

        return view;
    }

    /**
     * Picks the line image in fixed precedence: current station (begin variant at row 0), first
     * row, last row, rows before the current station, then the plain grey segment. As a side
     * effect it records a current-type row's position in currentStationIndex.
     */
    private int prepareAppropriateImage(int stationType, int position,
                                        int currentMinutes, int arrivalTimeSeconds) {

        if (stationType == PearlChainListItem.STATION_TYPE_CURRENT) {
            currentStationIndex = position;

            if (position == 0) {
                return R.drawable.linecurrentbegin;
            }
            return R.drawable.linecurrent;
        }

        if (position == 0) {
            return R.drawable.linelightgreybegin;
        }

        if (position == lastIndex) {
            return R.drawable.lineend;
        }

        if (position < currentStationIndex) {
            return R.drawable.linelightgrey;
        }

        return R.drawable.linegrey;
    }

    public void setColorLastItem(boolean colorLastItem) {
        this.colorLastItem = colorLastItem;
    }

    public void setCurrentStationIndex(int currentStationIndex) {
        this.currentStationIndex = currentStationIndex;
    }

    public void setDisplayLineIcons(boolean displayLineIcons) {
	    this.displayLineIcons = displayLineIcons;
    }
}
