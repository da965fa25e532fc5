/*
 * A serializable holder of a line's display name, its background and foreground colour ints, and
 * its agency. All four values are set once in the constructor and read through getters.
 */
package com.evvaria.android.model;

import java.io.Serializable;

public class LineInfo implements Serializable {

	private String lineName;
	private int bgColor = 0;
	private int fgColor = 0;
	private String agency;

	public LineInfo(String lineName, int bgColor, int fgColor, String agency) {
		super();
		this.lineName = lineName;
		this.bgColor = bgColor;
		this.fgColor = fgColor;
		this.agency = agency;
	}

	public String getLineName() {
		return this.lineName;
	}

	public int getBgColor() {
		return this.bgColor;
	}

	public int getFgColor() {
		return this.fgColor;
	}

	public String getAgency() {
		return this.agency;
	}

}
