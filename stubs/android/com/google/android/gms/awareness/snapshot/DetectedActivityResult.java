// Stand-in for Google Play services' awareness DetectedActivityResult: a successful status and the
// detected activity.
package com.google.android.gms.awareness.snapshot;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognitionResult;

public class DetectedActivityResult {
    private final ActivityRecognitionResult result;

    public DetectedActivityResult(ActivityRecognitionResult result) {
        this.result = result;
    }

    public Status getStatus() {
        return new Status(0);
    }

    public ActivityRecognitionResult getActivityRecognitionResult() {
        return result;
    }
}
