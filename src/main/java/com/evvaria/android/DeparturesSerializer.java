/*
 * Converts a Stations tree to a JSON string and back using org.json. serializeStations nests each
 * Departures and its DepartureItems into objects, and deserializeStations rebuilds the tree by
 * handing each departures object to deserializeDepartures as text.
 */
package com.evvaria.android;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeparturesSerializer {
	/**
	 * Serialize Stations to json string
	 * 
	 * @param stations
	 * @return json string
	 * @throws JSONException 
	 */
	public static String serializeStations(Stations stations) throws JSONException {
		JSONObject jsonDatum = new JSONObject();
		// JSONObject.put drops a key whose value is null, so a null station name, line or colour
		// is left out here and later makes getString throw when the text is read back.
		jsonDatum.put("activeStation", stations.getActiveStation());
		
		JSONArray jsonArrayDepartures = new JSONArray();
		for (Departures d : stations.getStationDepartures()) {
			JSONObject jsonDatumDepartures = new JSONObject();
			jsonDatumDepartures.put("station", d.getCurrentStation());
			
			JSONArray jsonArrayStops = new JSONArray();
			for (DepartureItem i : d.getDepartureItems()) {
				JSONObject jsonDatumDepartureItem = new JSONObject();
				jsonDatumDepartureItem.put("line", i.getLine());
				jsonDatumDepartureItem.put("lineBg", i.getLineBgColor());
				jsonDatumDepartureItem.put("lineFg", i.getLineFgColor());
				// Stored as a JSON number and read back with getLong, so the time comes back
				// unchanged.
				jsonDatumDepartureItem.put("departureTime", i.getDepartureTime());
				jsonDatumDepartureItem.put("station", i.getStationName());
				
				jsonArrayStops.put(jsonDatumDepartureItem);
			}
			jsonDatumDepartures.put("stops", jsonArrayStops);
			jsonArrayDepartures.put(jsonDatumDepartures);
		}
		jsonDatum.put("departures", jsonArrayDepartures);
		return jsonDatum.toString();
	}
		
	/**
	 * Deserialize json string to Stations
	 * 
	 * @param data
	 * @return Stations
	 * @throws JSONException
	 */
	public static Stations deserializeStations(String data) throws JSONException {
		Stations s = new Stations();
		JSONObject jsonDatum = new JSONObject(data);

		s.setActiveStation(jsonDatum.getString("activeStation"));				
		
		JSONArray jsonArrayDepartures = jsonDatum.getJSONArray("departures");
		for (int i=0;i<jsonArrayDepartures.length();++i) {
			JSONObject jsonDatumDepartures = jsonArrayDepartures.getJSONObject(i);				

			// Each entry is turned back into text and parsed again by deserializeDepartures, so
			// both methods read the same format for a departures object.
			Departures d = deserializeDepartures(jsonDatumDepartures.toString());
			s.getStationDepartures().add(d);			

		}
		
		return s;
	}
	
	
	/**
	 * Deserialize json string to Departures
	 * 
	 * @param data
	 * @return Departures
	 * @throws JSONException 
	 */
	public static Departures deserializeDepartures(String data) throws JSONException {
		Departures d = new Departures();
		JSONObject jsonDatum = new JSONObject(data);

		d.setCurrentStation(jsonDatum.getString("station"));				
		
		JSONArray jsonArrayStops = jsonDatum.getJSONArray("stops");
		for (int i=0;i<jsonArrayStops.length();++i) {
			JSONObject jsonDatumStops = jsonArrayStops.getJSONObject(i);				

			DepartureItem di = new DepartureItem();
			// Every key must be present: a missing one makes getString or getLong throw
			// JSONException, and the call fails with no partial result.
			di.setLine(jsonDatumStops.getString("line"));
			di.setLineBgColor(jsonDatumStops.getString("lineBg"));
			di.setLineFgColor(jsonDatumStops.getString("lineFg"));
			di.setDepartureTime(jsonDatumStops.getLong("departureTime"));
			di.setStationName(jsonDatumStops.getString("station"));
			
			d.getDepartureItems().add(di);			

		}
		
		return d;
	}
}
