/*
 * Stand-in for Google Play services' wearable data layer, which no registry serves: a data item
 * read as a DataMap.
 */
package com.google.android.gms.wearable;

import android.os.Bundle;

/**
 * The DataMap of a data item.
 */
public class DataMapItem {

    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(new DataMap(new Bundle(item.getData())));
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
