// Stand-in for Google Play services' PendingResult: the result is ready when it is made, and a callback
// set on it is called at once with that result.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
