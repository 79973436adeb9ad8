// Stand-in for Google Fit's RecordingClient: keeps the app's subscriptions (one per data type) in memory.
// No sensor records anything here; the history holds what was inserted into it (HistoryClient). Its Tasks
// are complete at once.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class RecordingClient {
    static final List<Subscription> subscriptions = new ArrayList<>();

    RecordingClient() {
    }

    public Task<List<Subscription>> listSubscriptions() {
        synchronized (subscriptions) {
            return new Task<>(new ArrayList<>(subscriptions));
        }
    }

    public Task<Void> subscribe(DataType dataType) {
        synchronized (subscriptions) {
            removeSubscription(dataType);
            subscriptions.add(new Subscription(dataType));
        }
        return new Task<>(null);
    }

    public Task<Void> unsubscribe(DataType dataType) {
        synchronized (subscriptions) {
            removeSubscription(dataType);
        }
        return new Task<>(null);
    }

    private static void removeSubscription(DataType dataType) {
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            if (subscriptions.get(i).getDataType().equals(dataType)) {
                subscriptions.remove(i);
            }
        }
    }
}
