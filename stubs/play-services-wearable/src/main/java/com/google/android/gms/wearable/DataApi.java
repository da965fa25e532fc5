/*
 * Stand-in for Google Play services' wearable data layer, which no registry serves: plays the
 * paired watch. It keeps the data items in this process and hands each change to the app's
 * WearableListenerService.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data items shared with the watch, by their URI.
 */
public class DataApi {

    private final Map<Uri, DataItem> items = new LinkedHashMap<Uri, DataItem>();

    DataApi() {
    }

    /**
     * Keeps the item under its URI, replacing the one there, and hands it to the app's
     * WearableListenerService as a changed DataEvent.
     */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        DataItem item = new DataItem(request.getUri(), request.getData());
        synchronized (items) {
            items.put(item.getUri(), item);
        }
        WearableListenerService.deliver(client.getContext(), DataEvent.TYPE_CHANGED, item);
        return new PendingResult<DataItemResult>(new DataItemResult(new Status(Status.SUCCESS)));
    }

    /**
     * Removes the items whose path is the URI's and hands each to the app's
     * WearableListenerService as a deleted DataEvent.
     */
    public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
        List<DataItem> deleted = new ArrayList<DataItem>();
        synchronized (items) {
            Iterator<DataItem> iterator = items.values().iterator();
            while (iterator.hasNext()) {
                DataItem item = iterator.next();
                if (item.getUri().getPath().equals(uri.getPath())) {
                    deleted.add(item);
                    iterator.remove();
                }
            }
        }
        for (DataItem item : deleted) {
            WearableListenerService.deliver(client.getContext(), DataEvent.TYPE_DELETED, item);
        }
        return new PendingResult<DeleteDataItemsResult>(new DeleteDataItemsResult(new Status(Status.SUCCESS)));
    }

    public static class DataItemResult {

        private final Status status;

        DataItemResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static class DeleteDataItemsResult {

        private final Status status;

        DeleteDataItemsResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }
}
