/*
 * Base list adapter that shows each ListItem's title in a row and defines ItemHolder, the
 * cached-view holder that the other adapters extend. getView finds the item and the Activity's
 * inflater, then calls getItemView. getItemView inflates the layout only for a new row and stores
 * an ItemHolder in its tag, so recycled rows skip findViewById.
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
import com.evvaria.android.model.ListItem;

public class ListItemAdapter extends ArrayAdapter<ListItem> implements IListAdapter<ListItem>{

    private final int mLayoutId;

    public ListItemAdapter(Context context, int resId) {
        super(context, resId);
        this.mLayoutId = resId;
    }

	public ListItemAdapter(Context context,	ListItem[] listItems, int layoutId) {
		super(context, layoutId, listItems);
        this.mLayoutId = layoutId;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	    ListItem item = this.getItem(position);
        // The adapter's context must be an Activity for this cast to succeed.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

        return this.getItemView(item, convertView, parent, inflater);
    }

    /**
	 * Return item view - to be used in extending classes.
	 */
	public View getItemView(ListItem item, View contentView, ViewGroup parentView, LayoutInflater inflater) {
        ItemHolder viewHolder = null;

        // A recycled row is expected to come from this adapter and to carry an ItemHolder tag.
        if(contentView == null) {
        	contentView = inflater.inflate(mLayoutId, parentView, false);
        	viewHolder = new ItemHolder();
        	viewHolder.setTitleView((TextView) contentView.findViewById(R.id.list_item_title));
        	contentView.setTag(viewHolder);
        } else
        	viewHolder = (ItemHolder) contentView.getTag();

        viewHolder.getTitleView().setText(item.getTitle());
        return contentView;
    }
    
    public static class ItemHolder {

        private TextView titleView;

		public TextView getTitleView() {
			return titleView;
		}

		public void setTitleView(TextView titleView) {
			this.titleView = titleView;
		}
    }
}
