// Stand-in for Google Play services' DataMapItem, which no registry serves: reads a data item's map.
package com.google.android.gms.wearable;

public final class DataMapItem {
    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(dataItem.dataMap);
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
