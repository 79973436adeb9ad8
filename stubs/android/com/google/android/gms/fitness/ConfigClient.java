// Stand-in for Google Fit's ConfigClient: disableFit() ends the app's recording subscriptions. Its Task is
// complete at once.
package com.google.android.gms.fitness;

import com.google.android.gms.tasks.Task;

public class ConfigClient {
    ConfigClient() {
    }

    public Task<Void> disableFit() {
        synchronized (RecordingClient.subscriptions) {
            RecordingClient.subscriptions.clear();
        }
        return new Task<>(null);
    }
}
