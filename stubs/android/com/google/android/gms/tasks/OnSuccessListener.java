// Stand-in for Google Play services' OnSuccessListener: called by a stand-in Task with its result.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
