/*
 * Extends ListItem with a subtitle, an image and a scheduledForDelete flag. Each constructor fills
 * only one of these: the subtitle, the image resource id or the drawable; the other two stay null
 * or 0 until a setter is called. Both image fields are transient, so Java serialization skips
 * them, and after deserialization they read null and 0 again. The subtitle and the flag are kept.
 */
package com.evvaria.android.model;

import android.graphics.drawable.Drawable;

public class ListItemDeletable extends ListItem {

	private static final long serialVersionUID = 9065680280187840505L;

	private String subtitle;
	private transient Drawable imageDrawable;
	private transient int imageResourceId;
	private boolean scheduledForDelete;

	public ListItemDeletable(int id, String title, String subtitle) {
		super(id, title);
		this.subtitle = subtitle;
	}

	public ListItemDeletable(int id, String title, int imageResourceId) {
		super(id, title);
		this.imageResourceId = imageResourceId;
	}

	public ListItemDeletable(int id, String title, Drawable imageDrawable) {
		super(id, title);
		this.imageDrawable = imageDrawable;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	/**
	 * Only records the mark; nothing in this class reads it except the getter.
	 */
	public void setScheduledForDelete(boolean scheduledForDelete) {
		this.scheduledForDelete = scheduledForDelete;
	}

	public boolean isScheduledForDelete() {
		return this.scheduledForDelete;
	}

	public Drawable getImageDrawable() {
		return this.imageDrawable;
	}

	public void setImageDrawable(Drawable imageDrawable) {
		this.imageDrawable = imageDrawable;
	}

	public int getImageResourceId() {
		return this.imageResourceId;
	}

	public void setImageResourceId(int imageResourceId) {
		this.imageResourceId = imageResourceId;
	}

}
