package com.evvaria.android.model;

import java.io.Serializable;

/**
 * A row of a list: an id and a title.
 */
public class ListItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final String title;

	public ListItem(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getId() {
		return this.id;
	}

	public String getTitle() {
		return this.title;
	}

	@Override
	public String toString() {
		return this.title;
	}
}
