// Stand-in for Google Play services' awareness SnapshotApi: the detected activity, read from the client's
// context as SnapshotClient does, in a PendingResult that is ready at once.
package com.google.android.gms.awareness;

import com.google.android.gms.awareness.snapshot.DetectedActivityResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class SnapshotApi {
    SnapshotApi() {
    }

    public PendingResult<DetectedActivityResult> getDetectedActivity(GoogleApiClient client) {
        return new PendingResult<>(new DetectedActivityResult(SnapshotClient.detect(client.getContext())));
    }
}
