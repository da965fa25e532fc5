/*
 * Fetches the lines serving a station from the REST backend and parses them, returning the raw
 * connection response together with the parsed list. getLinesByStation builds the URL on the REST
 * API base, runs a GET through RestService and passes the body to parseLinesResponse. That method
 * reads the "lines" array with an ArrayJsonParser wrapping LineJsonParser. The list is null when
 * the body is null or lacks a valid "lines" array, but the response is still returned so callers
 * can inspect it.
 */
package com.evvaria.android.line;

import com.evvaria.android.backend.RestService;
import com.evvaria.android.backend.model.ConnectionResponse;
import com.evvaria.android.backend.model.ConnectionResponseWithData;
import com.evvaria.android.core.UrlUtils;
import com.evvaria.android.core.json.ArrayJsonParser;
import com.evvaria.android.line.model.Line;

import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LineServiceWithNetworking {

    private final Logger logger = LoggerFactory.getLogger("LineServiceWithNetworking");

    private RestService restService;

    public LineServiceWithNetworking(RestService restService) 
    {
        this.restService = restService;
    }

    private final String LINES = "lines";

    public ConnectionResponseWithData<List<Line>> getLinesByStation(String stationNumber) {
        logger.info("Get lines by station id: " + stationNumber);
        // The station number is inserted as given, so "123" yields the path stations/123/lines.
        String path = "stations/" + stationNumber + "/lines";
        URL url = UrlUtils.constructUrl(restService.getRestApiUrl(), path);
        ConnectionResponse response = restService.get(url);
        List<Line> lines = parseLinesResponse(response.getResponseString());
        return new ConnectionResponseWithData<List<Line>>(response, lines);
    }

    private List<Line> parseLinesResponse(String responseString) {
        logger.info("Parsing lines");
        if (responseString == null) {
            // the request failed: no lines
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            // getJSONArray throws JSONException when "lines" is missing or is not an array, and
            // that is caught below as null.
            JSONArray jsonArray = jsonObject.getJSONArray(LINES);
            ArrayJsonParser<Line> arrayParser = new ArrayJsonParser<Line>(new LineJsonParser());
            return arrayParser.parse(jsonArray);
        } catch (JSONException e) {
            logger.error("Error parsing lines", e);
            return null;
        }
    }
    
}
