/*
 * Extends the shared line display data (name, colours, agency) with a string id and a type, and
 * converts to text as the line name alone.
 */
package com.evvaria.android.line.model;

import com.evvaria.android.model.LineInfo;

public class Line extends LineInfo {

	/**
	 * Fixed at 1 for every instance; getModelId returns it unchanged.
	 */
	private final int modelId = 1;
	private final String id;
	private String type;

	public Line(String id, String name, int bgColor, int fgColor,
			String agency, String type) {
		super(name, bgColor, fgColor, agency);
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return this.id;
	}

	@Override
	public String toString() {
		return this.getLineName();
	}

	public String getType() {
		return this.type;
	}

	public int getModelId() {
		return this.modelId;
	}
}
