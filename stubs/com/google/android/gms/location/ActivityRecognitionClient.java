// Stand-in for Play services location: the served client needs the device's Play services app.
// Subscriptions are kept for the device by PendingIntent, as Play services keeps them; whoever plays
// Play services sends each ActivityTransitionResult through that PendingIntent, as an extra.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActivityRecognitionClient {
    private static final Map<PendingIntent, ActivityTransitionRequest> sSubscriptions = new LinkedHashMap<>();

    /** The transition subscriptions kept now: what the device reports, and where. */
    public static Map<PendingIntent, ActivityTransitionRequest> subscriptions() {
        return sSubscriptions;
    }

    public Task<Void> requestActivityTransitionUpdates(ActivityTransitionRequest request, PendingIntent pendingIntent) {
        sSubscriptions.put(pendingIntent, request);
        return Tasks.forResult(null);
    }
}
