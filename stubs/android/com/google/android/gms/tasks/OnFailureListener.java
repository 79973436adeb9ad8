// Stand-in for Google Play services' OnFailureListener (stand-in Tasks never fail, so it is never called).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
