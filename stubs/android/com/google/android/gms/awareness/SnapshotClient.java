// Stand-in for Google Play services' awareness SnapshotClient. The detected activity is STILL when the GPS
// provider's last fix (android.location.LocationManager) has no speed, or there is no fix, else ON_FOOT.
// Its Task is complete at once.
package com.google.android.gms.awareness;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.android.gms.awareness.snapshot.DetectedActivityResponse;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.Task;

public class SnapshotClient {
    private final Context context;

    SnapshotClient(Context context) {
        this.context = context;
    }

    public Task<DetectedActivityResponse> getDetectedActivity() {
        return new Task<>(new DetectedActivityResponse(detect(context)));
    }

    static ActivityRecognitionResult detect(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        boolean moving = last != null && last.hasSpeed() && last.getSpeed() > 0;
        DetectedActivity activity = new DetectedActivity(moving ? DetectedActivity.ON_FOOT : DetectedActivity.STILL, 100);
        return new ActivityRecognitionResult(activity, System.currentTimeMillis(), SystemClock.elapsedRealtime());
    }
}
