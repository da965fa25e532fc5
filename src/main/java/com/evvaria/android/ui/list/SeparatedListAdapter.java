package com.evvaria.android.ui.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evvaria.android.R;
import com.evvaria.android.model.ListItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Understands how to turn object lists with separators and list items into a view of two types:
 * The first type ({@link #ITEM_VIEW_TYPE_SEPARATOR}) represents a separation header,
 * the second {@link #ITEM_VIEW_TYPE_NAVIGATION_ITEM} represents a navigation item.
 * Separators are of type String, other items have to implement {@link com.evvaria.android.model.ListItem}.
 * Each separator starts a section of the index.
 * 
 */
public class SeparatedListAdapter extends ArrayAdapter<Object> implements SectionIndexer {

	private static final int ITEM_VIEW_TYPE_NAVIGATION_ITEM = 0;
	private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;

	private static final int ITEM_VIEW_TYPE_COUNT = 2;

	private IListAdapter<ListItem> mListItemAdapter;
	private int mSeparatorLayoutId = 0;

	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;

	/**
	 * 
	 * @param context
	 * @param layoutIdItem
	 *            the id of the layout representing the list item
	 * @param layoutIdSeparator
	 *            the id of the layout representing the separator
	 * @param objects
	 *            objects of type String will automatically be inflated using the separator layout
	 * @param listItemAdapter
	 *            an adapter knowing how to build menu items
	 */
	public SeparatedListAdapter(Context context, int layoutIdItem, int layoutIdSeparator, Object[] objects,
			IListAdapter<ListItem> listItemAdapter) {
		super(context, layoutIdItem, objects);
		this.mListItemAdapter = listItemAdapter;
		this.mSeparatorLayoutId = layoutIdSeparator;
		setIndexer(objects);
	}

	/**
	 * 
	 * @param context
	 * @param layoutIdItem
	 *            the id of the layout representing the list item
	 * @param objects
	 *            objects of type String will automatically be inflated using <code>list_separator</code>
	 * @param listItemAdapter
	 *            an adapter knowing how to build menu items
	 */
	public SeparatedListAdapter(Context context, int layoutIdItem, Object[] objects, IListAdapter<ListItem> listItemAdapter) {
		super(context, layoutIdItem, objects);
		this.mListItemAdapter = listItemAdapter;
		this.mSeparatorLayoutId = R.layout.list_separator;
		setIndexer(objects);
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public int getItemViewType(int position) {
		return (getItem(position) instanceof String) ? ITEM_VIEW_TYPE_SEPARATOR : ITEM_VIEW_TYPE_NAVIGATION_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		return (getItemViewType(position) == ITEM_VIEW_TYPE_SEPARATOR) ? false : true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (null == convertView) {
			if (type == ITEM_VIEW_TYPE_SEPARATOR) {
				convertView = LayoutInflater.from(getContext()).inflate(mSeparatorLayoutId, parent, false);
			}
		}
		if (type == ITEM_VIEW_TYPE_SEPARATOR) {
			((TextView) convertView).setText((String) getItem(position));
		} else {
			ListItem rowItem = (ListItem) getItem(position);
			Activity activity = (Activity) getContext();
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = mListItemAdapter.getItemView(rowItem, convertView, parent, inflater);
		}
		return convertView;
	}

	private void setIndexer(Object[] objects) {
		alphaIndexer = new LinkedHashMap<String, Integer>();
		Set<String> sectionSet = new LinkedHashSet<String>();

		int size = objects.length;
		for (int x = 0; x < size; x++) {
			if (objects[x] instanceof String) {
				String s = (String) objects[x];
				alphaIndexer.put(s, x);
				sectionSet.add(s);
			}
		}
		sections = sectionSet.toArray(new String[sectionSet.size()]);
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		int position;
		if (section < sections.length) {
			String key = sections[section];
			position = alphaIndexer.get(key);
		} else {
			position = 0;
		}
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		Collection<Integer> values = alphaIndexer.values();
		Integer[] sectionsIndexes = values.toArray(new Integer[values.size()]);
		for (int i = 0; i < sectionsIndexes.length; i++) {
			int from = sectionsIndexes[i];
			int to = i + 1 < sectionsIndexes.length ? sectionsIndexes[i + 1] : Integer.MAX_VALUE;

			if (from <= position && to > position) {
				section = i;
				break;
			}
		}
		return section;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_VIEW_TYPE_COUNT;
	}
}
