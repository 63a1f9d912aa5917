// Stand-in for Google Play services' PutDataMapRequest, which no registry serves: a data map to
// put under a path.
package com.google.android.gms.wearable;

public final class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataRequest asPutDataRequest() {
        // The map goes uncopied; the library's request serializes it here.
        return new PutDataRequest(path, dataMap);
    }
}
