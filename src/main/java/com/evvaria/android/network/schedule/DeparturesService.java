/*
 * Supplies departures for a schedule either from the local schedule database or from the network's
 * real-time server. Each path first normalizes the reference time, where a value of zero or less
 * means the current time. The real-time path chooses a window of minute offsets, builds a URL from
 * the station and the window bounds, fetches it, and parses the JSON into a DeparturesFromServer.
 */
package com.evvaria.android.network.schedule;

import android.text.TextUtils;
import android.util.Log;

import com.evvaria.android.App;
import com.evvaria.android.Configuration;
import com.evvaria.android.core.ConnectionUtils;
import com.evvaria.android.core.IsoDateUtils;
import com.evvaria.android.core.TimeUtils;
import com.evvaria.android.model.DepartureListItem;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.realtime.RealTimeParser;
import com.evvaria.android.ui.stations.departure.ServiceAlertMessageListItem;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeparturesService {

	private static final String LOG_TAG = "DeparturesServ";

	public static final int DEPARTURES_START_OFFSET_ONLY_FUTURE = -1;

	/**
	 * A value of zero or less is replaced by the current time passed through
	 * TimeUtils.getTimeWithoutSeconds. Any positive value is kept as it is.
	 */
	public long getReferenceTimestamp(long referenceTimestamp) {
		if (referenceTimestamp <= 0) {
			return TimeUtils.getTimeWithoutSeconds(System.currentTimeMillis());
		} else {
			return referenceTimestamp;
		}
	}

	/**
	 * The schedule's own from and to bounds are passed along, so the database query is limited to
	 * the schedule's validity period.
	 */
	public DepartureListItem[] getDepartureListItemsFromDatabase(
			Schedule currentSchedule, int maximumResults,
			long referenceTimestamp, int minutesUntilStart,
			int minutesUntilTimePeriodEnd) {
		referenceTimestamp = getReferenceTimestamp(referenceTimestamp);

		long scheduleFrom = currentSchedule.getFrom();
		long scheduleTo = currentSchedule.getTo();

		DepartureListItem[] departures = App.getInstance()
				.getScheduleDatabaseService()
				.getDepartures(currentSchedule, maximumResults,
						referenceTimestamp, minutesUntilStart,
						minutesUntilTimePeriodEnd, scheduleFrom, scheduleTo);

		return departures;
	}

	public DeparturesFromServer getRealTimeDepartures(Schedule currentSchedule,
			String stationId, long referenceTimestamp, boolean readExtended,
			boolean readMuchExtended) throws MalformedURLException {
		// The raw value is kept before normalizing, so the configured start offset applies only
		// when the caller asked for "now". An explicit time uses a start offset of -1 minute.
		long originTime = referenceTimestamp;

		referenceTimestamp = getReferenceTimestamp(referenceTimestamp);

		int departureOffsets[] = getDepartureTimeOffsets(referenceTimestamp,
				readExtended, readMuchExtended,
				originTime <= 0);
		int startOffsetMin = departureOffsets[0];
		int endOffsetMin = departureOffsets[1];

		return getRealTimeDepartures(currentSchedule, stationId,
				referenceTimestamp, startOffsetMin, endOffsetMin);
	}

	/**
	 * Returns null when the network has no real-time URL, when the fetch returns null, or when the
	 * response is not valid JSON.
	 */
	public DeparturesFromServer getRealTimeDepartures(Schedule currentSchedule,
			String stationId, long referenceTimestamp, int startOffsetMin,
			int endOffsetMin) throws MalformedURLException {
		String baseUrl = currentSchedule.getNetwork().getRealTimeServerUrl();
		if (TextUtils.isEmpty(baseUrl)) {
			return null;
		}

		referenceTimestamp = getReferenceTimestamp(referenceTimestamp);

		// Offsets are minutes, converted to milliseconds. For example, with a reference of 10:00,
		// a start of -1 and an end of 60, the window runs from 09:59 to 11:00.
		Date start = new Date(referenceTimestamp + startOffsetMin * 60000);
		Date end = new Date(referenceTimestamp + endOffsetMin * 60000);

		String startStr = IsoDateUtils.formatDate(start, IsoDateUtils.FORMAT_EVVARIA_RT);
		String endStr = IsoDateUtils.formatDate(end, IsoDateUtils.FORMAT_EVVARIA_RT);

		URL url = new URL(baseUrl);
		// The path is resolved relative to the base URL, so the base's last path segment is
		// replaced unless the base ends with '/'.
		url = new URL(url, "stations/" + stationId + "/" + startStr + "/"
				+ endStr);

		final String urlString = url.toString();
		Log.i(LOG_TAG, "Get " + urlString);

		// get json string from network
		String jsonString = ConnectionUtils.getUrlContent(urlString);

		// parse json string from network
		DeparturesFromServer departures = null;
		if (jsonString != null) {
			departures = parseDeparturesAndAgencies(jsonString);
		}

		return departures;
	}

	/**
	 * Runtime exceptions and JSON errors are both logged and give a null result, not an exception.
	 */
	private DeparturesFromServer parseDeparturesAndAgencies(String jsonString) {
		JSONObject json = null;
		try {
			json = new JSONObject(jsonString);
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Error parsing json", e);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Error parsing json", e);
		}

		DeparturesFromServer departures = null;
		if (json != null) {
			DepartureListItem[] departureItems = RealTimeParser.getDepartures(json);
			List<ServiceAlertMessageListItem> serviceAlerts = RealTimeParser.getServiceAlerts(json);
			departures = new DeparturesFromServer(departureItems, serviceAlerts);
		}

		return departures;
	}

	/**
	 * The start offset is the configured one or -1. The end offset is chosen from the extended
	 * flags, and readMuchExtended only matters when readExtended is true. Otherwise the hour of
	 * origRefTimestamp picks day (5 to 21) or night. For example, hour 22 uses the night offset
	 * and hour 5 uses the day offset.
	 */
	public int[] getDepartureTimeOffsets(long origRefTimestamp,
			boolean readExtended, boolean readMuchExtended,
			boolean setStartDelayOffset) {

		int startOffsetInMin = setStartDelayOffset ? Configuration
				.getDeparturesStartOffset() : DEPARTURES_START_OFFSET_ONLY_FUTURE;
		int endOffsetMin;

		if (readExtended) {
			if (readMuchExtended) {
				endOffsetMin = Configuration.getDeparturesEndOffsetExtended2();
			} else {
				endOffsetMin = Configuration.getDeparturesEndOffsetExtended1();
			}
		} else {
			int hourOfDay = TimeUtils.getHour(origRefTimestamp);
			boolean isDaytime = hourOfDay >= 5 && hourOfDay < 22;

			if (isDaytime) {
				endOffsetMin = Configuration.getDeparturesEndOffsetDay();
			} else {
				endOffsetMin = Configuration.getDeparturesEndOffsetNight();
			}
		}

		return new int[] { startOffsetInMin, endOffsetMin };
	}
}
