/*
 * One stop in a chain of stations. It holds a title and subtitle, an arrival time with a separate
 * real-time difference and flag, the station id, type and reference id, a nearby radius, a
 * schedule-completeness flag and an image. Everything is set in the constructor, and afterwards
 * only the station type and the image can change.
 */
package com.evvaria.android.model;

import android.graphics.drawable.Drawable;

public class PearlChainListItem {

	/**
	 * The only station type value defined here; stationType accepts any int, so any other value
	 * comes from the code that creates the item.
	 */
	public static final int STATION_TYPE_CURRENT = 1;

	private Drawable imageDrawable;

	private String title;
	private String subtitle;

	private int arrivalTime;

	private int stationId;
	private int stationType;
	private String stationReferenceId;
	/**
	 * The 0 initializer is always replaced by the constructor argument.
	 */
	private int nearbyStationRadius = 0;
	private boolean hasCompleteSchedule;
	private int realTimeDifferenceInSeconds;
	private boolean realTime;

	public PearlChainListItem(String title, String subtitle, int arrivalTime,
			int stationId, int stationType, int nearbyStationRadius,
			boolean hasCompleteSchedule, Drawable imageDrawable,
			String stationReferenceId, int realTimeDifferenceInSeconds,
			boolean realTime) {
		this.title = title;
		this.subtitle = subtitle;
		this.arrivalTime = arrivalTime;
		this.stationId = stationId;
		this.stationType = stationType;
		this.nearbyStationRadius = nearbyStationRadius;
		this.hasCompleteSchedule = hasCompleteSchedule;
		this.imageDrawable = imageDrawable;
		this.stationReferenceId = stationReferenceId;
		this.realTimeDifferenceInSeconds = realTimeDifferenceInSeconds;
		this.realTime = realTime;
	}

	public int getStationId() {
		return this.stationId;
	}

	public int getNearbyStationRadius() {
		return this.nearbyStationRadius;
	}

	public int getArrivalTime() {
		// Returns the stored arrival time without the real-time difference; code that needs the
		// adjusted time must add getRealTimeDifferenceInSeconds itself.
		return this.arrivalTime;
	}

	public String getTitle() {
		return this.title;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public void setStationType(int stationType) {
		this.stationType = stationType;
	}

	public int getStationType() {
		return this.stationType;
	}

	/**
	 * Only stores the flag passed to the constructor; this class does not derive it from anything
	 * else.
	 */
	public boolean hasCompleteSchedule() {
		return this.hasCompleteSchedule;
	}

	public Drawable getImageDrawable() {
		return this.imageDrawable;
	}

	public void setImageDrawable(Drawable imageDrawable) {
		this.imageDrawable = imageDrawable;
	}

	public String getStationReferenceId() {
		return this.stationReferenceId;
	}

	public int getRealTimeDifferenceInSeconds() {
		return this.realTimeDifferenceInSeconds;
	}

	public boolean isRealTime() {
		return this.realTime;
	}

}
