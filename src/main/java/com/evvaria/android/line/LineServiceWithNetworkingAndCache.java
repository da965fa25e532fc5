/*
 * Adds a single-entry cache over getLinesByStation. A stored response is reused only for the same
 * station number, only within CACHE_TIME milliseconds, and only when it holds a non-empty line
 * list. Otherwise it fetches again and replaces the entry, even when that fetch failed.
 */
package com.evvaria.android.line;

import com.evvaria.android.backend.RestService;
import com.evvaria.android.backend.model.ConnectionResponseWithData;
import com.evvaria.android.line.model.Line;

import java.util.List;

public class LineServiceWithNetworkingAndCache extends LineServiceWithNetworking {

    private static final long CACHE_TIME = 30000;

    private ConnectionResponseWithData<List<Line>> cachedLinesResponse;

    private long cachedLinesResponseTimestamp;

    private String cachedLinesResponseForStation;

    public LineServiceWithNetworkingAndCache(RestService restService) 
    {
        super(restService);
    }

    @Override
    public ConnectionResponseWithData<List<Line>> getLinesByStation(String stationNumber) {
        ConnectionResponseWithData<List<Line>> cachedResponse = null;
        // Null or empty data is never served from the cache, so a failed or empty lookup is
        // retried on the next call; after a fetch for "A", a call 29,999 ms later reuses it and
        // one at 30,000 ms fetches again.
        if (cachedLinesResponseForStation != null &&
                cachedLinesResponseForStation.equals(stationNumber) && cachedLinesResponse != null &&
                cachedLinesResponse.getData() != null && cachedLinesResponse.getData().size() > 0 &&
                System.currentTimeMillis() - cachedLinesResponseTimestamp < CACHE_TIME) {
            cachedResponse = cachedLinesResponse;
        }
        if (cachedResponse == null) {
            cachedLinesResponse = super.getLinesByStation(stationNumber);
            cachedLinesResponseForStation = stationNumber;
            // The timestamp is taken after the fetch returns, so the window counts from when the
            // response arrived.
            cachedLinesResponseTimestamp = System.currentTimeMillis();
            cachedResponse = cachedLinesResponse;
        }
        return cachedResponse;
    }

}
