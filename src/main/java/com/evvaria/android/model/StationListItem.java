/*
 * A station row in which the title is the station name and the subtitle is the place. It adds a
 * line icon description, a nearby radius, a completeness flag, a reference id, a BasicSchedule and
 * coordinates. The display-name methods join place and name in different orders and skip the place
 * when it is empty. A static helper builds a prefixed, zero-padded reference id with a Luhn check
 * digit from a numeric reference.
 */
package com.evvaria.android.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evvaria.android.util.LuhnChecksum;

public class StationListItem extends ListItemWithImageAndSubtitle {

	private static final String REFERENCE_ID_DIDOK = "DI-";

	private String lineIconDescription;
	private int nearbyStationRadius = 0;
	private boolean hasCompleteSchedule;
	private String referenceId;
	private BasicSchedule schedule;

	private double latitude = 0.0;
	private double longitude = 0.0;

	public StationListItem(int id, String title, String subtitle,
			Drawable imageDrawable, String lineIconDescription,
			int nearbyStationRadius, boolean hasCompleteSchedule,
			String referenceId, BasicSchedule schedule, double latitude,
			double longitude) {
		super(id, title, subtitle, imageDrawable);
		this.lineIconDescription = lineIconDescription;
		this.nearbyStationRadius = nearbyStationRadius;
		this.hasCompleteSchedule = hasCompleteSchedule;
		this.referenceId = referenceId;
		this.schedule = schedule;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getLineIconDescription() {
		return this.lineIconDescription;
	}

	public int getNearbyStationRadius() {
		return this.nearbyStationRadius;
	}

	public boolean hasCompleteSchedule() {
		return this.hasCompleteSchedule;
	}

	public String getReferenceId() {
		return this.referenceId;
	}

	public BasicSchedule getSchedule() {
		return schedule;
	}

	public String getName() {
		return this.getTitle();
	}

	/**
	 * The place comes from getSubtitle, which ListItemWithImageAndSubtitle overrides to return its
	 * own subtitle field.
	 */
	public String getPlace() {
		return this.getSubtitle();
	}

	/**
	 * @param placeToOmit
	 *            place name which should be omitted from display
	 * @return display name place, name
	 */
	public String getDisplayName(String placeToOmit) {
		// With place "Oldtown" and name "Square": omitting "Harbour" gives "Oldtown, Square",
		// while omitting "Oldtown" gives ", Square". An empty or null place, or a place equal to
		// the name, gives just "Square".
		String place = getPlace();
		String name = getName();

		if (!TextUtils.isEmpty(place) && !place.equals(name)) {
			return new StringBuilder()
					.append(place.equals(placeToOmit) ? "" : place)
					.append(", ").append(name).toString();
		}
		return name;
	}

	/**
	 * @return display name place, name
	 */
	public String getDisplayName() {
		// Same rules as the overload, without the omission; place "Oldtown" and name "Square" give
		// "Oldtown, Square".
		String place = getPlace();
		String name = getName();

		if (!TextUtils.isEmpty(place) && !place.equals(name)) {
			return place + ", " + name;
		}
		return name;
	}

	public String getDisplayNameWithStationFirst() {
		// Puts the name first and, unlike getDisplayName, does not check whether place equals
		// name, so "Square" in "Square" gives "Square, Square".
		String place = getPlace();
		String name = getName();

		if (!TextUtils.isEmpty(place)) {
			return name + ", " + place;
		}
		return name;
	}

	public GeoPoint getLocation() {
		// Builds a new point on each call, with elevation 0; subclasses that pass NaN coordinates
		// get a NaN point here.
		return new GeoPoint(latitude, longitude);
	}

	@Override
	public String toString() {
		// Joins subtitle and title with no empty or null checks, so a null subtitle prints as
		// "null, Square".
		return this.getSubtitle() + ", " + this.getTitle();
	}

	public static String generateReferenceId(String stationReferenceId) {
		// Uses the class's default prefix constant.
		return generateReferenceId(stationReferenceId,
				StationListItem.REFERENCE_ID_DIDOK);
	}

	public static String generateReferenceId(String stationReferenceId,
			String prefix) {
		// A reference that Integer.parseInt rejects, which includes null, non-digits and values
		// outside the int range, leaves the buffer empty, so the result is "".
		boolean parseable = false;

		try {
			Integer.parseInt(stationReferenceId);
			parseable = true;
		} catch (NumberFormatException nfe) {
			// nop
		}

		StringBuffer sb = new StringBuffer();
		if (parseable) {
			int boardNumberStrLength = stationReferenceId.length();
			// Pads to nine characters; for example, "8503000" (length 7) gets two zeros, and a
			// length of 9 or more gets none because the loop does not run.
			int leadingZeros = 9 - boardNumberStrLength;

			sb.append(prefix);

			// 前面补零
			for (int i = 0; i < leadingZeros; i++) {
				sb.append("0");
			}

			// Luhn check digit
			sb.append(LuhnChecksum.generateDigit(stationReferenceId));
		}

		return sb.toString();
	}
}
