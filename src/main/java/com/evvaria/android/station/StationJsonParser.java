/*
 * Builds a Station from one JSON object: the id is required, type, name and place are optional,
 * and coordinates are read only when a coordinates object is present. Any JSONException is logged
 * and turned into a null result rather than thrown.
 */
package com.evvaria.android.station;

import com.evvaria.android.core.json.AbstractJsonToObjectParserImpl;
import com.evvaria.android.core.json.JsonParserUtils;
import com.evvaria.android.station.model.Station;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StationJsonParser extends AbstractJsonToObjectParserImpl<Station> {

	private final Logger logger = LoggerFactory.getLogger("StationJsonParser");

	@Override
	public Station parse(JSONObject object) {
		super.parse(object);
		try {
			String id = object.getString("id");

			String type = object.optString("type");
			String name = object.optString("name");
			String place = object.optString("place");

			JSONObject coordObj = object.optJSONObject("coordinates");
			String coordType = "";
			double coordX = 0;
			double coordY = 0;
			// Without a coordinates object the station keeps an empty coordinate type and 0,0; if
			// the object exists but lacks x or y, the whole parse returns null.
			if (coordObj != null) {
				coordType = JsonParserUtils.getStringSafe(coordObj, "type");
				coordX = coordObj.getDouble("x");
				coordY = coordObj.getDouble("y");
			}

			return new Station(id, type, name, place, coordType, coordX, coordY);
		} catch (JSONException e) {
			logger.error("Error parsing json object", e);
			return null;
		}
	}

}
