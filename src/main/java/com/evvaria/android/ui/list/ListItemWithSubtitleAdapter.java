/*
 * Binds each ListItemWithSubtitle to a row view whose layout id is given at construction, filling
 * a title and a subtitle TextView found by fixed ids. getView looks up the item and the activity's
 * inflater, then hands over to getItemView, which other adapters can also call directly through
 * IListAdapter. A newly inflated row keeps its holder in the view tag, so recycled rows skip the
 * view lookups.
 */
package com.evvaria.android.ui.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvaria.android.R;

/**
 * Understands how to turn some items into an {@link android.widget.ArrayAdapter} which always displays two
 * text lines, a title and a subtitle, using {@link ListItemHolderWithSubtitle}.
 * 
 */
public class ListItemWithSubtitleAdapter extends ArrayAdapter<ListItemWithSubtitle> implements IListAdapter<ListItemWithSubtitle> {

	/**
	 * Layout inflated for each new row; it must contain views with the ids list_item_title and
	 * list_item_subtitle.
	 */
	private final int mLayoutId;

	public ListItemWithSubtitleAdapter(Context context, int layoutId) {
		super(context, layoutId);
		this.mLayoutId = layoutId;
	}

	public ListItemWithSubtitleAdapter(Context context, ListItemWithSubtitle[] items, int layoutId) {
		super(context, layoutId, items);
		this.mLayoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemWithSubtitle rowItem = getItem(position);
		// The context is cast to Activity, so this adapter has to be built with an Activity
		// context or getView throws ClassCastException.
		Activity activity = (Activity) getContext();
		LayoutInflater inflater = activity.getLayoutInflater();
		return getItemView(rowItem, convertView, parent, inflater);
	}

	@Override
	public View getItemView(ListItemWithSubtitle rowItem, View convertView, ViewGroup parent, LayoutInflater inflater) {
		ListItemHolderWithSubtitle tagItem;

		if (convertView == null) {
			convertView = inflater.inflate(mLayoutId, parent, false);
			tagItem = new ListItemHolderWithSubtitle();
			tagItem.setTitleView((TextView) convertView.findViewById(R.id.list_item_title));
			tagItem.subtitleView = (TextView) convertView.findViewById(R.id.list_item_subtitle);

			convertView.setTag(tagItem);
		} else {
			// A recycled view is expected to come from this adapter, so its tag is the holder
			// stored when it was inflated.
			tagItem = (ListItemHolderWithSubtitle) convertView.getTag();
		}

		tagItem.getTitleView().setText(rowItem.getTitle());
		tagItem.subtitleView.setText(rowItem.getSubtitle());

		return convertView;
	}

	/**
	 * Objects of this class hold the user interface widgets using the {@link android.view.View#setTag(Object)} mechanism.
	 * 
	 */
	public static class ListItemHolderWithSubtitle extends ListItemAdapter.ItemHolder {

		private TextView subtitleView;
	}

}
