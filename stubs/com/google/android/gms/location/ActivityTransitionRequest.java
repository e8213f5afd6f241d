// Stand-in for Play services location: the served client needs the device's Play services app.
package com.google.android.gms.location;

import java.util.List;

public class ActivityTransitionRequest {
    private final List<ActivityTransition> mTransitions;

    public ActivityTransitionRequest(List<ActivityTransition> transitions) {
        mTransitions = transitions;
    }

    public List<ActivityTransition> getTransitions() {
        return mTransitions;
    }
}
