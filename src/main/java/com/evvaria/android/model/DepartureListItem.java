/*
 * Holds one departure row for a list. Each of the two constructors fills a different set of
 * fields, and fields the chosen constructor skips keep the Java defaults of 0, false or null. The
 * line name, colours, end station id and agency can be set afterwards. Sorting uses compareTo,
 * which orders rows by the scheduled departure plus the real-time difference and falls back to the
 * title when those sums tie.
 */
package com.evvaria.android.model;

public class DepartureListItem implements Comparable<DepartureListItem> {

	private String lineName;
	private int lineNumberBackground = 0;
	private int lineNumberForeground = 0;
	private int endStationId;
	private String title;
	private String subtitle;
	private int departureTime;
	private int realTimeDifferenceInSeconds;
	private boolean realTime;
	private String realTimeTripHref;
	private String vehicleType = null;
	private boolean handicap;
	private int traversalId;
	private int traversalStartTime;
	private String lineId;
	private String agency = null;

	/**
	 * Display form: traversalId, traversalStartTime, lineId, endStationId and agency are left at 0
	 * or null here.
	 */
	public DepartureListItem(String lineName, int lineNumberBackground,
			int lineNumberForeground, String title, String subtitle,
			int departureTime, int realTimeDifferenceInSeconds,
			boolean realTime, String realTimeTripHref, String vehicleType,
			boolean handicap) {
		super();
		this.lineName = lineName;
		this.lineNumberBackground = lineNumberBackground;
		this.lineNumberForeground = lineNumberForeground;
		this.title = title;
		this.subtitle = subtitle;
		this.departureTime = departureTime;
		this.realTimeDifferenceInSeconds = realTimeDifferenceInSeconds;
		this.realTime = realTime;
		this.realTimeTripHref = realTimeTripHref;
		this.vehicleType = vehicleType;
		this.handicap = handicap;
	}

	/**
	 * Traversal form: lineName and realTimeTripHref stay null, colours and
	 * realTimeDifferenceInSeconds stay 0, and realTime stays false, so compareTo sees only the
	 * scheduled departureTime for these rows.
	 */
	public DepartureListItem(int traversalId, int traversalStartTime,
			String lineId, String title, String subtitle, int departureTime,
			String vehicleType, boolean handicap) {
		super();
		this.traversalId = traversalId;
		this.traversalStartTime = traversalStartTime;
		this.lineId = lineId;
		this.title = title;
		this.subtitle = subtitle;
		this.departureTime = departureTime;
		this.vehicleType = vehicleType;
		this.handicap = handicap;
	}

	public int getTraversalId() {
		return this.traversalId;
	}

	public int getTraversalStartTime() {
		return this.traversalStartTime;
	}

	public String getLineId() {
		return this.lineId;
	}

	public String getLineName() {
		return this.lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public int getLineNumberBackground() {
		return this.lineNumberBackground;
	}

	public void setLineNumberBackground(int lineNumberBackground) {
		this.lineNumberBackground = lineNumberBackground;
	}

	public int getLineNumberForeground() {
		return this.lineNumberForeground;
	}

	public void setLineNumberForeground(int lineNumberForeground) {
		this.lineNumberForeground = lineNumberForeground;
	}

	public int getEndStationId() {
		return this.endStationId;
	}

	public void setEndStationId(int endStationId) {
		this.endStationId = endStationId;
	}

	public String getTitle() {
		return this.title;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public int getDepartureTime() {
		return this.departureTime;
	}

	public String getVehicleType() {
		return this.vehicleType;
	}

	public boolean isHandicap() {
		return this.handicap;
	}

	public int getRealTimeDifferenceInSeconds() {
		return this.realTimeDifferenceInSeconds;
	}

	public boolean isRealTime() {
		return this.realTime;
	}

	public String getRealTimeTripHref() {
		return this.realTimeTripHref;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	/**
	 * Compares the effective times, each being departureTime plus realTimeDifferenceInSeconds; for
	 * example, this 600 + 120 = 720 against another 700 + 0 = 700 returns 20, so this row sorts
	 * after the other one.
	 */
	public int compareTo(DepartureListItem another) {
		int anotherDepartureTime = another.getDepartureTime()
				+ another.getRealTimeDifferenceInSeconds();
		int thisDepartureTime = this.departureTime
				+ this.realTimeDifferenceInSeconds;
		// On a tie the titles decide through String.compareTo, which dereferences this row's
		// title, so that title must be non-null whenever two effective times are equal.
		if (anotherDepartureTime == thisDepartureTime) {
			return this.title.compareTo(another.getTitle());
		}
		return thisDepartureTime - anotherDepartureTime;
	}

}
