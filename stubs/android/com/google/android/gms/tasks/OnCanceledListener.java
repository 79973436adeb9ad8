// Stand-in for Google Play services' OnCanceledListener (stand-in Tasks are never cancelled, so it is never called).
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
