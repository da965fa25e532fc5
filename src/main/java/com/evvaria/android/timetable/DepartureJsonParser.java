/*
 * Turns one departure JSON object into a Departure with a required trip id, an optional trip link
 * and four optional times parsed from ISO 8601 text. TimetableJsonParser applies it to each
 * element of a timetable's "departures" array through ArrayJsonParser. JSON errors are logged, and
 * null is returned instead of being thrown.
 */
package com.evvaria.android.timetable;

import com.google.common.base.Strings;
import com.evvaria.android.core.IsoDateUtils;
import com.evvaria.android.core.json.AbstractJsonToObjectParserImpl;
import com.evvaria.android.core.json.JsonParserUtils;
import com.evvaria.android.timetable.model.Departure;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DepartureJsonParser extends AbstractJsonToObjectParserImpl<Departure>{
	
	private static final Logger logger = LoggerFactory.getLogger("DepartureJsonParser");
	
	@Override
	public Departure parse(JSONObject rootJsonObject) {
		super.parse(rootJsonObject);
		
		Departure departure = null;
		try {
			// getString throws JSONException when "tripId" is absent, and the catch below then
			// turns the whole departure into null.
			String tripId = rootJsonObject.getString("tripId");
			String planArrivalStr = JsonParserUtils.getStringSafe(rootJsonObject, "planArrival");
			String planDepartureStr = JsonParserUtils.getStringSafe(rootJsonObject, "planDeparture");
			String realTimeArrivalStr = JsonParserUtils.getStringSafe(rootJsonObject, "realTimeArrival");
			String realTimeDepartureStr = JsonParserUtils.getStringSafe(rootJsonObject, "realTimeDeparture");
			// optString from org.json returns an empty string, not null, when "tripHref" is
			// missing.
			String tripHref = rootJsonObject.optString("tripHref");
			
			Date planArrival = null;
			// Each time is parsed only when its text is non-empty, so a departure without
			// real-time data keeps null in those Date fields.
			if(!Strings.isNullOrEmpty(planArrivalStr)) {
				planArrival = IsoDateUtils.parseDate(planArrivalStr, IsoDateUtils.FORMAT_ISO_8601);
			}
			
			Date planDeparture = null;
			if(!Strings.isNullOrEmpty(planDepartureStr)) {
				planDeparture = IsoDateUtils.parseDate(planDepartureStr, IsoDateUtils.FORMAT_ISO_8601);
			}
			
			Date realTimeArrival = null;
			if(!Strings.isNullOrEmpty(realTimeArrivalStr)) {
				realTimeArrival= IsoDateUtils.parseDate(realTimeArrivalStr, IsoDateUtils.FORMAT_ISO_8601);
			}
			
			Date realTimeDeparture = null;
			if(!Strings.isNullOrEmpty(realTimeDepartureStr)) {
				realTimeDeparture = IsoDateUtils.parseDate(realTimeDepartureStr, IsoDateUtils.FORMAT_ISO_8601);
			}
			
			departure = new Departure(tripId, planArrival, planDeparture, realTimeArrival, realTimeDeparture, tripHref);
			
		} catch (JSONException e) {
			// The caller receives null for this element.
			logger.error("Error parsing object", e);
		}
		return departure;
	}

}
