package com.albedor.android.girders.core.ui;

/**
 * Android display densities.
 */
public enum AndroidDensity {
    XHDPI, HDPI, MDPI, LDPI
}
