// Stand-in for Google Play services' ConnectionResult, which no registry serves: the outcome of
// connecting a GoogleApiClient to the in-memory watch link.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }
}
