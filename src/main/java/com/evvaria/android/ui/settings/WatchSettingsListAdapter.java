/*
 * Adapter for the watch notification rows. The placeholder row gets its own simple layout with
 * only a title. Real rows take the parent adapter's view and then have their interval text filled
 * in.
 */
package com.evvaria.android.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvaria.android.R;
import com.evvaria.android.model.ListItemDeletable;
import com.evvaria.android.ui.list.EmptyListItem;
import com.evvaria.android.ui.list.ListItemAnimatedDeleteAdapter;

import java.util.List;

public class WatchSettingsListAdapter extends ListItemAnimatedDeleteAdapter {

	public WatchSettingsListAdapter(Context context, List<ListItemDeletable> listItems, int resource) {
        super(context, listItems, resource);
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListItemDeletable listItem = getItem(position);
		
		View cellView = null;
		// The placeholder is inflated fresh every time and never reuses convertView, so a recycled
		// view of another row type is not mistaken for it.
		if (listItem instanceof EmptyListItem) {
			LayoutInflater layoutInflater = ((Activity) getContext()).getLayoutInflater();
			cellView = layoutInflater.inflate(R.layout.list_item_empty, parent, false);
			TextView title = (TextView) cellView.findViewById(R.id.list_item_title);
			title.setText(listItem.getTitle());
		} else { 
			cellView = super.getView(position, convertView, parent);
		}
		
		return cellView;
	}
	
	@Override
	public View getItemView(ListItemDeletable listItem, View convertView, 
							   ViewGroup parent, LayoutInflater inflater) {
		
		View cellView = super.getItemView(listItem, convertView, parent, inflater);
		
		// Every row other than the placeholder is treated as a NotificationListItem here. A null
		// interval is shown as the all-day text instead of a time range.
		TextView title = (TextView) cellView.findViewById(R.id.list_item_interval);
		
		TimeIntervalModel timeIntervalModel = ((NotificationListItem)listItem).getTimeInterval();
		if (timeIntervalModel != null) {
			title.setText(timeIntervalModel.toString());
		} else {
			title.setText(getContext().getString(R.string.all_day));
		}
		
		return cellView;
	}

}
