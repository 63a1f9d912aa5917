// Stand-in for Google Play services' DataApi, which no registry serves: puts data items on the
// in-memory watch link.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class DataApi {
    DataApi() {
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        // The map is stored uncopied; the library's API serializes it.
        WearableLink.putDataItem(request.path, request.dataMap);
        return new PendingResult<>(new DataItemResult());
    }

    public static final class DataItemResult extends LinkResult {
        DataItemResult() {
            super(true);
        }
    }
}
