// Stand-in for Google Play services' LocationRequest: holds the priority, intervals and smallest
// displacement; the stand-in location APIs pass the fastest interval and the smallest displacement on to
// android.location.LocationManager as its minimum time and distance.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = 102;
    private long interval = 3600000;
    private long fastestInterval = 600000;
    private float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }

    long getFastestInterval() {
        return fastestInterval;
    }

    float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
