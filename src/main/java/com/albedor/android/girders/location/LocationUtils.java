package com.albedor.android.girders.location;

import android.location.Location;

public final class LocationUtils {
	   
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /** Prevents instantiation. */
    private LocationUtils() {
    }

    /** Determines whether one Location reading is better than the current Location fix.
     * @param location  The new Location that you want to evaluate.
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one.
     * @return True if the new Location is better than the current one; false if otherwise.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {

        if (currentBestLocation == null) {
            // A new location is always better than no location.
            return true;
        }

        // Check whether the new location fix is newer or older.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // If a new location is significantly newer, it's better.
        if (isSignificantlyNewer) {
            return true;
            // If a new location is significantly older, it's worse.
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider.
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using criteria above.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Calculate the distance between two points for the CH1903-Projection.
     * 
     * @param fromY
     *            The y value of the first coordinate.
     * @param fromX
     *            The x value of the first coordinate.
     * @param toY
     *            The y value of the second coordinate.
     * @param toX
     *            The x value of the second coordinate.
     * @return The calculated distance in meters.
     */
	public static int calculateDistanceCh1903(final double fromY, final double fromX, final double toY, final double toX) {
		/*
		 * Formel: 
		 * 
		 * e = y1 - y0 
		 * n = x1 - x0 
		 * d = √(e² + n²)
		 */

		final double e = (toY - fromY);
		final double n = (toX - fromX);
		return (int) Math.sqrt(e*e + n*n);
	}

    /**
     * Calculate the distance between two points for the WGS84-Projection.
     * 
     * @param fromLatitude
     *            The latitude value of the first coordinate.
     * @param fromLongitude
     *            The longitude value of the first coordinate.
     * @param toLatitude
     *            The latitude value of the second coordinate.
     * @param toLongitude
     *            The longitude value of the second coordinate.
     * @return The calculated distance in meters.
     */
	public static int calculateDistanceWgs84( double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
		/*
		 * Calculate distance between two GPS- Positions by the Haversine Formula.
		 */
		double lonDiff = Math.toRadians(toLongitude - fromLongitude);
		double latDiff = Math.toRadians(toLatitude - fromLatitude);

		/*
		 * Formel: 
		 * 
		 * R = Erdradius = 3958.75 Meilen 
		 * hkd = Haversine Kreis Distanz 
		 *  
		 * a := sin²(Δlat/2) + cos φ1 * cos φ2 * sin²(Δlon/2) 
		 * hkd := R * 2 * atan2( √a, √(1-a) )
		 */
		double a =  Math.sin(latDiff / 2) * Math.sin(latDiff / 2) +
		            Math.cos(Math.toRadians(fromLatitude)) * Math.cos(Math.toRadians(toLatitude)) *
				    Math.sin(lonDiff / 2) * Math.sin(lonDiff / 2);
		double greatCircleDistance = 3958.75 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

		return (int) (greatCircleDistance * 1609); // 1609 = conversion to meters
	}

    /**
     * Calculate the middle point of two geo-points for the WGS84-Projection.
     * 
     * @param fromLatitude
     *            The latitude value of the first coordinate.
     * @param fromLongitude
     *            The longitude value of the first coordinate.
     * @param toLatitude
     *            The latitude value of the second coordinate.
     * @param toLongitude
     *            The longitude value of the second coordinate.
     * @return A double array containing the latitude [0], and longitude [1] of the calculated middle point.
     */
    public final static double[] midPoint(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        // Formel:
        //
        // Bx = cos φ2 · cos Δλ
        // By = cos φ2 · sin Δλ:

        // Δλ: Differenz der Längen: = λ2 − λ1:
        // Mittelpunkt φ3 = Breite
        // Mittelpunkt λ3 =  Mittelpunkt λ = λ1 + atan2(By, cos(φ1) + Bx)
        //
        // return [φ3.toDegrees(), λ3.toDegrees()];

        double dLon = Math.toRadians(toLongitude - fromLongitude);

        double fromLat = Math.toRadians(fromLatitude);
        double toLat = Math.toRadians(toLatitude);
        double fromLng = Math.toRadians(fromLongitude);

        double Bx = Math.cos(toLat) * Math.cos(dLon);
        double By = Math.cos(toLat) * Math.sin(dLon);
        double midLat = Math.atan2(
                Math.sin(fromLat) + Math.sin(toLat), Math.sqrt(
                        (Math.cos(fromLat) + Bx) * (Math.cos(fromLat) + Bx)
                                + (By * By)
                )
        );
        double midLng = fromLng + Math.atan2(By, Math.cos(fromLat) + Bx);

        double[] center = new double[2];
        center[0] = Math.toDegrees(midLat);
        center[1] = Math.toDegrees(midLng);

        return center;
    }

    private static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Converts a CH1903 point to WGS84.
     * 
     * @param y
     *            The Y-value of the CH1903 point.
     * @param x
     *            The X-value of the CH1903 point.
     * @return A double array containing the latitude [0], and longitude [1] of the calculated point in the WGS84 system.
     */
    public final static double[] ch1903ToWgs84(double y, double x) {
        double[] wgsCoord = new double[2];

        // Calculate y' & x' used in formulas for latitude & longitude
        double psi = (y - 200000) / 1000000.0;
        double lam = (x - 600000) / 1000000.0;

        double phi = 16.9023892 + 3.238272 * psi - 0.270978 * lam * lam - 0.002528 * psi * psi - 0.0447 * lam * lam * psi - 0.014 * psi * psi * psi;

        double lambda = 2.6779094 + 4.728982 * lam + 0.791484 * lam * psi + 0.1306 * lam * psi * psi - 0.0436 * lam * lam * lam;

        wgsCoord[0] = (phi * 100) / 36;
        wgsCoord[1] = (lambda * 100) / 36;

        return wgsCoord;
    }

    /**
     * Converts a WGS84 point to CH1903.
     * 
     * @param fromLatitude
     *            The latitude of the wgs84 point.
     * @param fromLongitude
     *            The longitude of the wgs84 point.
     * @return A double array containing the x [0], and y [1] of the calculated ch1903-point.
     */
    public final static double[] wgs84ToCh1903(double fromLatitude, double fromLongitude) {
        double[] ch1903Coord = new double[2];

        // Calculate intermediate values
        double phin = (fromLatitude * 3600 - 169028.66) / 10000;
        double phi2 = phin * phin;
        double lambdan = (fromLongitude * 3600 - 26782.5) / 10000;
        double lambda2 = lambdan * lambdan;
        double lambda3 = lambda2 * lambdan;

        double northing = 200147.07 + 308807.95 * phin + 3745.25 * lambda2 + 76.63 * phi2 - 194.56 * phin * lambda2 + 119.79 * phi2 * phin;
        double easting = 600072.37 + 211455.93 * lambdan - 10938.51 * lambdan * phin - 0.36 * lambdan * phi2 - 44.54 * lambda3;

        ch1903Coord[0] = northing;
        ch1903Coord[1] = easting;

        return ch1903Coord;
    }
}
