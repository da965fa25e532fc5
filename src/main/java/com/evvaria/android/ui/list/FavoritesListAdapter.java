/*
 * Extends the delete-animation adapter so that favorite timetable entries get their own row layout
 * showing line name, departure and destination. Every other favorite uses the inherited title,
 * subtitle and image row. getItemViewType splits items into these two kinds, so the list recycles
 * rows only within a kind.
 */
package com.evvaria.android.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvaria.android.R;
import com.evvaria.android.model.FavoriteTimetableListItem;
import com.evvaria.android.model.ListItemDeletable;
import com.evvaria.android.ui.timetable.utils.TimetableUiUtils;

import java.util.List;

/**
 * Adapter with animation for delete operation.
 *
 */
public class FavoritesListAdapter extends ListItemAnimatedDeleteAdapter {
	
    /**
     * Layout for FavoriteTimetableListItem rows; it must contain lineNameTextView,
     * startStationNameTextView and destinationStationNameTextView.
     */
    private int timetableItemLayout;

	public FavoritesListAdapter(Context context, List<ListItemDeletable> objects, int layoutId, int timetableItemLayout) {
		super(context, objects, layoutId);
		
		this.timetableItemLayout = timetableItemLayout;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Returned types must lie between 0 and getViewTypeCount() minus one. Here 1 marks
		// timetable items and 0 all others, so the superclass only ever receives recycled rows of
		// its own layout.
		return getItem(position) instanceof FavoriteTimetableListItem ? 1 : 0;
	}

	@Override
	public View getItemView(ListItemDeletable item, View contentView, ViewGroup parentView, LayoutInflater inflater) {
		View retVal = null;
		
		if(item instanceof FavoriteTimetableListItem) {
			contentView = inflater.inflate(this.timetableItemLayout, parentView, false);
			retVal = getTimetableItemView((FavoriteTimetableListItem) item, contentView);			
		} else
			retVal = super.getItemView(item, contentView, parentView, inflater);
		
		return retVal;
	}

	private View getTimetableItemView(FavoriteTimetableListItem item, View contentView) {
		TextView lineNameTv = (TextView) contentView.findViewById(R.id.lineNameTextView);
        TextView startStationTv = (TextView) contentView.findViewById(R.id.startStationNameTextView);
        TextView destinationStationTv = (TextView) contentView.findViewById(R.id.destinationStationNameTextView);

        lineNameTv.setText(item.getLineName());
        // The item's title and subtitle hold the departure and destination names, which
        // TimetableUiUtils turns into display text.
        startStationTv.setText(TimetableUiUtils.getDepartureStationDescriptionForTimetableItem(this.getContext(), item.getTitle()));
        destinationStationTv.setText(TimetableUiUtils.getDestinationStationDescriptionForTimetableItem(this.getContext(), item.getSubtitle()));
	    
		return contentView;
	}
}
