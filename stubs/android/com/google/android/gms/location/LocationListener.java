// Stand-in for Google Play services' location LocationListener: gets the fixes the stand-in
// FusedLocationApi forwards from android.location.LocationManager's GPS provider.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
