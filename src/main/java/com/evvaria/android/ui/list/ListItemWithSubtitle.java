/*
 * A deletable list item built from an id, a title and a subtitle string.
 */
package com.evvaria.android.ui.list;

import com.evvaria.android.model.ListItemDeletable;

public class ListItemWithSubtitle extends ListItemDeletable {

	private static final long serialVersionUID = 1L;

	public ListItemWithSubtitle(int id, String title, String subtitle) {
		super(id, title, subtitle);
	}
}
