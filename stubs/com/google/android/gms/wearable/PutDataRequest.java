// Stand-in for Google Play services' PutDataRequest, which no registry serves: a data item ready
// to be put on the in-memory watch link.
package com.google.android.gms.wearable;

public final class PutDataRequest {
    final String path;
    final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }

    // The in-memory link holds nothing back, so an urgent item goes the same way as any other.
    public PutDataRequest setUrgent() {
        return this;
    }
}
