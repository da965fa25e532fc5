/*
 * Checks distances in WGS84 and CH1903 coordinates, conversion between the two systems in both
 * directions, midpoints, and how isBetterLocation weighs time, accuracy and provider.
 */
package com.albedor.android.girders.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.albedor.android.girders.AppTestCase;

import org.junit.Test;

public class LocationUtilsTest extends AppTestCase {

    @Test
    public void measuresConvertsAndPicksLocations() {
        // Zurich main station to Bern main station: about 95.5 km as the crow flies
        assertEquals(95500, LocationUtils.calculateDistanceWgs84(47.3779, 8.5403, 46.9490, 7.4385), 500);
        // The offsets are 300 and 400, so Pythagoras gives 500.
        assertEquals(500, LocationUtils.calculateDistanceCh1903(200000, 600000, 200300, 600400));

        // Index 0 of the result is latitude and index 1 is longitude; converting back must land
        // within 2 of the input.
        double[] bern = LocationUtils.ch1903ToWgs84(200000, 600000);
        assertEquals(46.951, bern[0], 0.001);
        assertEquals(7.439, bern[1], 0.001);
        double[] back = LocationUtils.wgs84ToCh1903(bern[0], bern[1]);
        assertEquals(200000, back[0], 2);
        assertEquals(600000, back[1], 2);
        // Both points share latitude 47.0, and over a 0.2-degree span the midpoint longitude is
        // 8.1 to within 0.001.
        double[] middle = LocationUtils.midPoint(47.0, 8.0, 47.0, 8.2);
        assertEquals(47.0, middle[0], 0.001);
        assertEquals(8.1, middle[1], 0.001);

        Location best = fix("gps", 100000, 20);
        // Any fix counts as better than none.
        assertTrue(LocationUtils.isBetterLocation(best, null));
        // A fix 10 s older wins when it is more accurate (5 against 20).
        assertTrue(LocationUtils.isBetterLocation(fix("network", 90000, 5), best));
        // Same provider as best: a newer fix wins even though it is less accurate.
        assertTrue(LocationUtils.isBetterLocation(fix("gps", 110000, 100), best));
        // The same fix from another provider loses, so the provider decides between these two
        // lines.
        assertFalse(LocationUtils.isBetterLocation(fix("network", 110000, 100), best));
        // A fix 121 s older loses despite its better accuracy.
        assertFalse(LocationUtils.isBetterLocation(fix("gps", 100000 - 121000, 5), best));
    }

    /**
     * Time is in milliseconds and accuracy in metres, as Location expects.
     */
    private static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }
}
