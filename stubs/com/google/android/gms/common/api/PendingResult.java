// Stand-in for Google Play services' PendingResult, which no registry serves: the in-memory watch
// link answers every call at once, so awaits return the result and a callback gets it right away.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public final class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    /**
     * The timeout is ignored, since the result is already there.
     */
    public R await(long time, TimeUnit unit) {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
