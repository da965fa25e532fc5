/*
 * Stand-in for Google Play services' wearable data layer, which no registry serves: a data item
 * to be put.
 */
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Bundle;

/**
 * The URI and data of an item for DataApi.putDataItem.
 */
public class PutDataRequest {

    /** The scheme of data item URIs. */
    public static final String WEAR_URI_SCHEME = "wear";

    private final Uri uri;
    private final Bundle data;

    PutDataRequest(Uri uri, Bundle data) {
        this.uri = uri;
        this.data = data;
    }

    Uri getUri() {
        return uri;
    }

    Bundle getData() {
        return data;
    }
}
