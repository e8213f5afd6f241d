// Stand-in for Play services location: the served client needs the device's Play services app.
// A result travels as an extra of the broadcast, under EXTRA_RESULT.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.List;

public class ActivityTransitionResult implements Serializable {
    public static final String EXTRA_RESULT = "com.google.android.gms.location.ACTIVITY_TRANSITION_RESULT";

    private final List<ActivityTransitionEvent> mTransitionEvents;

    public ActivityTransitionResult(List<ActivityTransitionEvent> transitionEvents) {
        mTransitionEvents = transitionEvents;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_RESULT);
    }

    public static ActivityTransitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityTransitionResult) intent.getSerializableExtra(EXTRA_RESULT) : null;
    }

    public List<ActivityTransitionEvent> getTransitionEvents() {
        return mTransitionEvents;
    }
}
