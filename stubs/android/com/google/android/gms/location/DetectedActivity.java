// Stand-in for Google Play services' DetectedActivity: an activity type and the confidence in it.
package com.google.android.gms.location;

public class DetectedActivity {
    public static final int ON_FOOT = 2;
    public static final int STILL = 3;

    private final int type;
    private final int confidence;

    public DetectedActivity(int type, int confidence) {
        this.type = type;
        this.confidence = confidence;
    }

    public int getType() {
        return type;
    }

    public int getConfidence() {
        return confidence;
    }

    @Override
    public String toString() {
        // Only STILL and ON_FOOT are named; other types print as their numbers.
        String name = type == STILL ? "STILL" : type == ON_FOOT ? "ON_FOOT" : Integer.toString(type);
        return "DetectedActivity [type=" + name + ", confidence=" + confidence + "]";
    }
}
