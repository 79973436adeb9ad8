// Stand-in for Google Play services' FusedLocationProviderApi: the last location is the GPS provider's last
// known fix, and each listener gets the GPS provider's fixes through android.location.LocationManager
// (registered on the calling thread's looper) until it is removed.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = location -> listener.onLocationChanged(location);
        registered.put(listener, forward);
        manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(),
                request.getSmallestDisplacement(), forward);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = registered.remove(listener);
        if (forward != null) {
            manager(client).removeUpdates(forward);
        }
    }
}
