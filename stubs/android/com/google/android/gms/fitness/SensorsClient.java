// Stand-in for Google Fit's SensorsClient: there is no live sensor here, so a listener is registered but
// never gets a data point. Its Task is complete at once.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;
import com.google.android.gms.tasks.Task;

public class SensorsClient {
    SensorsClient() {
    }

    public Task<Void> add(SensorRequest request, OnDataPointListener listener) {
        return new Task<>(null);
    }
}
