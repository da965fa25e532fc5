/*
 * Fetches station lists from the REST backend and turns them into Station objects. Both public
 * calls build a URL relative to the service's base API URL, for either all stations or the
 * stations of one line. They then share one path that performs a GET, parses the body's stations
 * array and wraps the raw response together with the parsed list. A blank body gives a null list,
 * while malformed JSON is rethrown as a RuntimeException.
 */
package com.evvaria.android.station;

import android.util.Log;

import com.evvaria.android.backend.RestService;
import com.evvaria.android.backend.model.ConnectionResponse;
import com.evvaria.android.backend.model.ConnectionResponseWithData;
import com.evvaria.android.core.UrlUtils;
import com.evvaria.android.core.json.ArrayJsonParser;
import com.evvaria.android.station.model.Station;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationServiceWithNetworking {

	private static final String LOG_TAG = "StationServWithNet";

	private RestService	restService;

	private static final String GET_STATIONS = "stations";
	private static final String GET_STATIONS_BY_LINE = "all-stations";

	public StationServiceWithNetworking(RestService restService) {
		this.restService = restService;
	}

	public ConnectionResponseWithData<List<Station>> getStations() throws IOException {
		Log.i(LOG_TAG, "Get all stations");
		URL url = UrlUtils.constructUrl(restService.getRestApiUrl(), GET_STATIONS);
		return getStationsResponseData(url);
	}

	public ConnectionResponseWithData<List<Station>> getStationsByLine(String lineId) throws IOException {
		Log.i(LOG_TAG, "Get stations by line id: " + lineId);
		// For lineId "7" the relative path becomes lines/7/all-stations, which is then resolved
		// against the REST API base URL.
		String relativeUrl = "lines/" + lineId + "/" + GET_STATIONS_BY_LINE;
		URL url = UrlUtils.constructUrl(restService.getRestApiUrl(), relativeUrl);
		return getStationsResponseData(url);
	}

	private ConnectionResponseWithData<List<Station>> getStationsResponseData(URL url) {
		ConnectionResponse connectionResponse = restService.get(url);
		// A blank response body leaves the data null; the connection response is returned either
		// way so callers can still inspect it.
		List<Station> parsedStations = parseStations(connectionResponse.getResponseString());
		return new ConnectionResponseWithData<List<Station>>(connectionResponse, parsedStations);
	}

	/**
	 * Returns null if the given string is blank
	 * 
	 * @param response
	 *            JSON string
	 */
	private List<Station> parseStations(String response) {
		Log.i(LOG_TAG, "Parsing stations");
		List<Station> parsedStations = null;
		if (StringUtils.isNotBlank(response)) {
			try {
				JSONObject jsonResponse = new JSONObject(response);
				JSONArray stationsArray = jsonResponse.getJSONArray("stations");

				// Each array element is handed to a StationJsonParser through the generic array
				// parser.
				parsedStations = new ArrayJsonParser<Station>(new StationJsonParser()).parse(stationsArray);
			} catch (JSONException e) {
				throw new RuntimeException("Error parsing stations", e);
			}
		}
		return parsedStations;
	}

}
