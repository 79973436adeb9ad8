// Stand-in for Google Play services' ActivityRecognitionResult: the most probable activity at a time.
package com.google.android.gms.location;

public class ActivityRecognitionResult {
    private final DetectedActivity mostProbableActivity;
    private final long time;
    private final long elapsedRealtimeMillis;

    public ActivityRecognitionResult(DetectedActivity mostProbableActivity, long time, long elapsedRealtimeMillis) {
        this.mostProbableActivity = mostProbableActivity;
        this.time = time;
        this.elapsedRealtimeMillis = elapsedRealtimeMillis;
    }

    public DetectedActivity getMostProbableActivity() {
        return mostProbableActivity;
    }
}
