/*
 * A deletable list row carrying both an image and a subtitle. The image goes to the superclass
 * constructor, whose own subtitle therefore stays null. This class keeps the subtitle in its own
 * field and returns it from the overriding getSubtitle.
 */
package com.evvaria.android.model;

import android.graphics.drawable.Drawable;

public class ListItemWithImageAndSubtitle extends ListItemDeletable {

	private String subtitle;

	public ListItemWithImageAndSubtitle(int id, String title, String subtitle,
			int imageResourceId) {
		super(id, title, imageResourceId);
		this.subtitle = subtitle;
	}

	public ListItemWithImageAndSubtitle(int id, String title, String subtitle,
			Drawable imageDrawable) {
		super(id, title, imageDrawable);
		this.subtitle = subtitle;
	}

	@Override
	public String getSubtitle() {
		return this.subtitle;
	}
}
