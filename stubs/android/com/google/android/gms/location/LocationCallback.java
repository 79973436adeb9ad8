// Stand-in for Google Play services' LocationCallback: gets the fixes the stand-in
// FusedLocationProviderClient forwards from the GPS provider.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
