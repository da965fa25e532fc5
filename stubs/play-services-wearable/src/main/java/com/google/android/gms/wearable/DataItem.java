/*
 * Stand-in for Google Play services' wearable data layer, which no registry serves: a data item
 * kept by the paired watch.
 */
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Bundle;

/**
 * A URI and the data stored under it.
 */
public class DataItem {

    private final Uri uri;
    private final Bundle data;

    DataItem(Uri uri, Bundle data) {
        this.uri = uri;
        this.data = data;
    }

    public Uri getUri() {
        return uri;
    }

    Bundle getData() {
        return data;
    }
}
