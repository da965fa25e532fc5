/*
 * Shared hook through which each adapter below builds or refills the row view for one item.
 */
package com.evvaria.android.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvaria.android.model.ListItem;

public interface IListAdapter<T extends ListItem>{
	
	public View getItemView(T item, View contentView, ViewGroup parentView,
			LayoutInflater inflater);
}
