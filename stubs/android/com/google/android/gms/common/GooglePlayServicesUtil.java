// Stand-in for Google Play services' availability check. The Play services classes the app calls are
// the stand-ins compiled with it, so they are always available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
