// Stand-in for Google Fit's Fitness entry point (play-services-fitness is not served). Its clients share
// one in-memory Fit store for the process (see RecordingClient and HistoryClient).
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Fitness {
    public static RecordingClient getRecordingClient(Context context, GoogleSignInAccount account) {
        return new RecordingClient();
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient();
    }

    public static ConfigClient getConfigClient(Context context, GoogleSignInAccount account) {
        return new ConfigClient();
    }

    public static SensorsClient getSensorsClient(Context context, GoogleSignInAccount account) {
        return new SensorsClient();
    }
}
