/*
 * Stand-in for Google Play services' wearable data layer, which no registry serves: builds a
 * PutDataRequest from a DataMap.
 */
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Bundle;

/**
 * A DataMap to be put under a path.
 */
public class PutDataMapRequest {

    private final Uri uri;
    private final DataMap dataMap = new DataMap(new Bundle());

    private PutDataMapRequest(Uri uri) {
        this.uri = uri;
    }

    /**
     * @param path the item's path; its URI is wear:path
     */
    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).path(path).build());
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(uri, dataMap.toBundle());
    }
}
