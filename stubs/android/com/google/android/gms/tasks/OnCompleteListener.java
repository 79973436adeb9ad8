// Stand-in for Google Play services' OnCompleteListener: called by a stand-in Task with the task itself.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
