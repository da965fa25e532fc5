/*
 * Stand-in for Google Play services' wearable data layer, which no registry serves: a change of a
 * data item.
 */
package com.google.android.gms.wearable;

/**
 * A data item that was changed or deleted.
 */
public class DataEvent {

    public static final int TYPE_CHANGED = 1;
    public static final int TYPE_DELETED = 2;

    private final int type;
    private final DataItem dataItem;

    DataEvent(int type, DataItem dataItem) {
        this.type = type;
        this.dataItem = dataItem;
    }

    public int getType() {
        return type;
    }

    public DataItem getDataItem() {
        return dataItem;
    }
}
