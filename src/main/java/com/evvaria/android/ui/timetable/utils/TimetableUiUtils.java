/*
 * Builds labels of the form "prefix: station" for timetable items, with only the station name in
 * bold. The three public methods differ only in the string resource they read for the prefix. Each
 * passes that prefix to one shared private builder, which makes the text and applies the bold
 * span.
 */
package com.evvaria.android.ui.timetable.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.evvaria.android.R;

public final class TimetableUiUtils {

	private TimetableUiUtils() {
	}

	public static Spannable getDepartureStationDescriptionForTimetableItem(Context context, String departureStation) {
		String from = context.getString(R.string.from);
		return getStationDescriptionForTimetableItem(from, departureStation);
	}

	public static Spannable getDestinationStationDescriptionForTimetableItem(Context context, String destinationStation) {
		String to = context.getString(R.string.to);
		return getStationDescriptionForTimetableItem(to, destinationStation);
	}

	public static Spannable getDirectionStationDescriptionForTimetableItem(Context context, String destinationStation) {
		String direction = context.getString(R.string.direction);
		return getStationDescriptionForTimetableItem(direction, destinationStation);
	}

	/**
	 * Null station becomes an empty string. The bold span starts after the prefix plus the two
	 * characters of ": ", so it covers only the station; for "From" and "Roma", the text "From:
	 * Roma" is bold from index 6 to 10.
	 */
	private static Spannable getStationDescriptionForTimetableItem(String prefix, String station) {
		if (station == null) {
			station = "";
		}

		String description = prefix + ": " + station;

		Spannable spannable = new SpannableString(description);
		spannable.setSpan(new StyleSpan(Typeface.BOLD), prefix.length() + 2, description.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

}
