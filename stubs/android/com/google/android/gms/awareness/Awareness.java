// Stand-in for Google Play services' Awareness API (play-services-awareness is not served). Its snapshot of
// the user's activity is worked out from the GPS provider's last fix (see SnapshotClient).
package com.google.android.gms.awareness;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public class Awareness {
    public static final Api API = new Api("Awareness.API");
    public static final SnapshotApi SnapshotApi = new SnapshotApi();

    public static SnapshotClient getSnapshotClient(Context context) {
        return new SnapshotClient(context);
    }
}
