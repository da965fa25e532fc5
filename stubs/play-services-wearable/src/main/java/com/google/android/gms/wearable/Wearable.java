/*
 * Stand-in for Google Play services' wearable data layer, which no registry serves: its entry
 * points.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/**
 * The Wearable API and its data layer.
 */
public class Wearable {

    public static final Api API = new Api();

    /** The one data layer of the process, which plays the paired watch. */
    public static final DataApi DataApi = new DataApi();
}
