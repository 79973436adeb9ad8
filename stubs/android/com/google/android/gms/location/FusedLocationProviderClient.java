// Stand-in for Google Play services' FusedLocationProviderClient: the last location is the GPS provider's
// last known fix, and each callback gets the GPS provider's fixes through android.location.LocationManager
// on the given looper until it is removed. Its Tasks are complete at once.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final Map<LocationCallback, android.location.LocationListener> registered = new HashMap<>();

    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        return new Task<>(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        android.location.LocationListener forward =
                location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        registered.put(callback, forward);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(),
                request.getSmallestDisplacement(), forward, looper);
        return new Task<>(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener forward = registered.remove(callback);
        if (forward != null) {
            manager.removeUpdates(forward);
        }
        return new Task<>(null);
    }
}
