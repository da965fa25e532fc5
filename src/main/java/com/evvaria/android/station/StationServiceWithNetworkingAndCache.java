/*
 * Keeps two independent one-entry caches in front of the networking service: one for the full
 * station list and one for the most recently requested line. A cached response is reused only
 * while its list is non-empty and less than 30 seconds old. Otherwise the parent fetches again,
 * and the cache entry and its timestamp are overwritten. Null or empty results are stored but
 * never served, so each later call fetches again.
 */
package com.evvaria.android.station;

import com.evvaria.android.backend.RestService;
import com.evvaria.android.backend.model.ConnectionResponseWithData;
import com.evvaria.android.station.model.Station;

import java.io.IOException;
import java.util.List;

/**
 * Station service which caches data. It uses {@link StationServiceWithNetworking} for communication with
 * the backend.
 */
public class StationServiceWithNetworkingAndCache extends StationServiceWithNetworking {

	/**
	 * How long is in memory cache valid
	 */
	private static final long CACHE_TIME = 30 * 1000;

	private ConnectionResponseWithData<List<Station>> cachedStationsResponse;
	private long cachedStationsResponseTimestamp;

	/**
	 * These three fields form one entry keyed by line id and are always updated together.
	 */
	private ConnectionResponseWithData<List<Station>> cachedStationsByLineResponse;
	private String cachedStationsByLineResponseForLine;
	private long cachedStationsByLineResponseTimestamp;

	public StationServiceWithNetworkingAndCache(RestService restService) {
		super(restService);
	}

	@Override
	public ConnectionResponseWithData<List<Station>> getStations() throws IOException {
		ConnectionResponseWithData<List<Station>> responseCache = null;
		if (cachedStationsResponse != null) {
			List<Station> stations = cachedStationsResponse.getData();
			// is cache valid?
			if (stations != null && stations.size() > 0 && System.currentTimeMillis() - cachedStationsResponseTimestamp < CACHE_TIME) {
				responseCache = cachedStationsResponse;
			}
		}

		if (responseCache != null) {
			return responseCache;
		}

		// If the parent throws IOException, the previous cache entry and timestamp stay as they
		// were.
		cachedStationsResponse = super.getStations();
		cachedStationsResponseTimestamp = System.currentTimeMillis();
		return cachedStationsResponse;
	}

	@Override
	public ConnectionResponseWithData<List<Station>> getStationsByLine(String lineId) throws IOException {
		ConnectionResponseWithData<List<Station>> responseCache = null;
		// Only the most recent line is remembered: requesting line A, then B, then A again fetches
		// A twice, and a null lineId never matches.
		if (cachedStationsByLineResponseForLine != null && cachedStationsByLineResponseForLine.equals(lineId) && cachedStationsByLineResponse != null) {
			// is cache valid?
			if (cachedStationsByLineResponse.getData() != null && cachedStationsByLineResponse.getData().size() > 0 && System.currentTimeMillis() - cachedStationsByLineResponseTimestamp < CACHE_TIME) {
				responseCache = cachedStationsByLineResponse;
			}
		}

		if (responseCache != null) {
			return responseCache;
		}

		// The timestamp is taken after the fetch completes, so the 30 seconds count from when the
		// response arrived.
		cachedStationsByLineResponse = super.getStationsByLine(lineId);
		cachedStationsByLineResponseForLine = lineId;
		cachedStationsByLineResponseTimestamp = System.currentTimeMillis();
		return cachedStationsByLineResponse;
	}

}
