/*
 * Stand-in for Google Play services' wearable data layer, which no registry serves: the values of
 * a data item, kept in a Bundle.
 */
package com.google.android.gms.wearable;

import android.os.Bundle;

/**
 * Values by key.
 */
public class DataMap {

    private final Bundle bundle;

    DataMap(Bundle bundle) {
        this.bundle = bundle;
    }

    public void putString(String key, String value) {
        bundle.putString(key, value);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    /**
     * Returns a copy of the values.
     */
    Bundle toBundle() {
        return new Bundle(bundle);
    }
}
