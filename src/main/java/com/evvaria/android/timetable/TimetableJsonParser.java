/*
 * Builds a Timetable from one JSON object: a date, a required departure count, a direction and the
 * nested "departures" array. ArrayJsonParser parses that array with DepartureJsonParser, and the
 * resulting list is copied into an array for the Timetable constructor. JSON errors are logged,
 * and null is returned.
 */
package com.evvaria.android.timetable;

import com.evvaria.android.core.IsoDateUtils;
import com.evvaria.android.core.json.AbstractJsonToObjectParserImpl;
import com.evvaria.android.core.json.ArrayJsonParser;
import com.evvaria.android.core.json.JsonParserUtils;
import com.evvaria.android.timetable.model.Departure;
import com.evvaria.android.timetable.model.Timetable;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimetableJsonParser extends AbstractJsonToObjectParserImpl<Timetable>{

	private final Logger logger = LoggerFactory.getLogger("TimetableJsonParser");
	
	@Override
	public Timetable parse(JSONObject rootJsonObject) {
		super.parse(rootJsonObject);
		
		Timetable timetable = null;
		
		try {
			String dateStr = JsonParserUtils.getStringSafe(rootJsonObject, "date");
			// Unlike the departure times, this date is passed to parseDate without an empty check.
			Date date = IsoDateUtils.parseDate(dateStr, IsoDateUtils.FORMAT_ISO_8601_DATE);
			
			// getInt and getJSONArray throw JSONException when the key is missing or cannot be
			// converted, which makes the whole timetable null.
			int totalDepartures = rootJsonObject.getInt("totalDepartures");
			String direction = JsonParserUtils.getStringSafe(rootJsonObject, "direction");

			JSONArray departuresJsonArray = rootJsonObject.getJSONArray("departures");
			
			List<Departure> departureList = new ArrayJsonParser<Departure>(new DepartureJsonParser()).parse(departuresJsonArray);
			
			// The array is sized to the list, so toArray fills it and returns that same array.
			Departure[] departuresArr = departureList.toArray(new Departure[departureList.size()]);
			
			timetable = new Timetable(date, totalDepartures, departuresArr, direction);
			
		} catch (JSONException e) {
			logger.error("Error parsing object", e);
		}

		return timetable;
	}
}
