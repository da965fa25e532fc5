package com.albedor.android.girders.core.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * A device runs on a specific DPI. Screen resolutions like HD do not directly influence the variables since physical
 * size of the device influences the density. This utility class centralizes the Java -> Android density mapping.
 */
public class DensityCalculator {

    private static final String LOG_TAG = "DensityCalculator";

    private static final Map<Integer, AndroidDensity> DENSITY_MAPPING = new HashMap<Integer, AndroidDensity>();

    private static final AndroidDensity DEFAULT_DPI = AndroidDensity.XHDPI;

    static {
        DENSITY_MAPPING.put(DisplayMetrics.DENSITY_XHIGH, AndroidDensity.XHDPI);
        DENSITY_MAPPING.put(DisplayMetrics.DENSITY_HIGH, AndroidDensity.HDPI);
        DENSITY_MAPPING.put(DisplayMetrics.DENSITY_MEDIUM, AndroidDensity.MDPI);
        DENSITY_MAPPING.put(DisplayMetrics.DENSITY_LOW, AndroidDensity.LDPI);
    }

    /**
     * Returns the mapping used to resolve the display density.
     * 
     * @return a prepopulated map from display density (as per {@link DisplayMetrics#densityDpi} and 
     * android density values
     */
    public static Map<Integer, AndroidDensity> getDensityMapping() {
        return DENSITY_MAPPING;
    }

    /**
     * Constructor.
     * 
     * @param context The context
     */
    public DensityCalculator(final Context context) {
        this.context = context;
    }

    private Context context;

    /**
     * Returns the current display density.
     * 
     * @return the current display density
     */
    public AndroidDensity getDeviceDisplayDensity() {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        if (DENSITY_MAPPING.containsKey(densityDpi)) {
            return DENSITY_MAPPING.get(densityDpi);
        }
        Log.w(LOG_TAG, String.format("There is no support for densityDpi [%s]", String.valueOf(densityDpi)));
        return DEFAULT_DPI;
    }
}
