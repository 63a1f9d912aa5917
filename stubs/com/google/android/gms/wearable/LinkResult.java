// Part of the stand-in for Google Play services' Wearable API, which no registry serves: the
// status every result of the in-memory watch link carries.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

abstract class LinkResult implements Result {
    private final Status status;

    LinkResult(boolean success) {
        status = new Status(success);
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
