/*
 * A deletable list item built from an id, a title and an image resource id.
 */
package com.evvaria.android.ui.list;

import com.evvaria.android.model.ListItemDeletable;

public class ListItemWithImage extends ListItemDeletable {

	private static final long serialVersionUID = 1L;

	public ListItemWithImage(int id, String title, int imageResourceId) {
		super(id, title, imageResourceId);
	}
}
