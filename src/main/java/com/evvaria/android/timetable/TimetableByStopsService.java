/*
 * Fetches the timetables for one line between two stations on a given day and parses them.
 * getTimetable builds the path "lines/{lineId}/departures/" on the REST base URL and adds the date
 * and both station ids as query parameters. It then runs a GET through RestService and parses the
 * body's "timetables" array, one element at a time, with TimetableJsonParser. The raw response and
 * the parsed list are returned together.
 */
package com.evvaria.android.timetable;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.evvaria.android.backend.RestService;
import com.evvaria.android.backend.model.ConnectionResponse;
import com.evvaria.android.backend.model.ConnectionResponseWithData;
import com.evvaria.android.core.IsoDateUtils;
import com.evvaria.android.core.UrlUtils;
import com.evvaria.android.core.json.ArrayJsonParser;
import com.evvaria.android.timetable.model.Timetable;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimetableByStopsService{

	private final Logger logger = LoggerFactory.getLogger("TimetableByStopsService");
			
	/**
	 * Supplies the base API URL and performs the request; it is set once by the constructor.
	 */
	private RestService restService;
	public TimetableByStopsService(RestService restService) {
		this.restService = restService;
	}
	
	/**
	 * date must not be null, because the log line calls date.toString(). For example, lineId "5"
	 * gives the path "lines/5/departures/".
	 */
	public ConnectionResponseWithData<List<Timetable>> getTimetable(String lineId, String departureStationId, String destinationStationId, Date date) {
		logger.info("Get timetable for: lineid " + lineId + " date: " + date.toString() + " departure station: "
				+ departureStationId + " destination station: " + destinationStationId);
		String urlPathAppendix = "lines/" + lineId + "/departures/";
		
		URL url = UrlUtils.constructUrl(restService.getRestApiUrl(), urlPathAppendix);
		List<NameValuePair> parameters = getUrlParameters(date, departureStationId, destinationStationId);
		ConnectionResponse response = restService.get(url, parameters);
		 
		// Parsing does not look at the response status; the body alone decides whether parsing
		// succeeds.
		List<Timetable> timetables = getTimetablesFromResponse(response);
		
		return new ConnectionResponseWithData<List<Timetable>>(response, timetables);
	}
	
	private List<Timetable> getTimetablesFromResponse(ConnectionResponse response) {
		logger.info("Parsing timetables");
		
		try {
			// The body must be a JSON object holding a "timetables" array, or JSONException is
			// raised.
			JSONObject jsonResponse = new JSONObject(response.getResponseString());
			JSONArray timetablesJsonArray = jsonResponse.getJSONArray("timetables");
			return new ArrayJsonParser<Timetable>(new TimetableJsonParser()).parse(timetablesJsonArray);
		} catch (JSONException e) {
			// A malformed envelope is rethrown unchecked, so getTimetable ends with an exception,
			// while bad individual items are left to the item parsers.
			throw new RuntimeException("Error parsing timetables", e);
		}
	}
	
	private List<NameValuePair> getUrlParameters(Date date, String departureStationId, String destinationStationId) {
		// The capacity of 3 matches the three parameters added below.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(3);
		
		// Only the calendar date is sent, in the date-only ISO format, so the time of day in date
		// is dropped.
		String dateStr = IsoDateUtils.formatDate(date, IsoDateUtils.FORMAT_ISO_8601_DATE);
		parameters.add(new BasicNameValuePair("date", dateStr));
		
		parameters.add(new BasicNameValuePair("departureStationReferenceId", departureStationId));
		parameters.add(new BasicNameValuePair("destinationStationReferenceId", destinationStationId));
		
		return parameters;
	}
}
