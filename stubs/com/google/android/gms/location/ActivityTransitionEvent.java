// Stand-in for Play services location: the served client needs the device's Play services app.
package com.google.android.gms.location;

import java.io.Serializable;

public class ActivityTransitionEvent implements Serializable {
    private final int mActivityType;
    private final int mTransitionType;

    public ActivityTransitionEvent(int activityType, int transitionType, long elapsedRealTimeNanos) {
        mActivityType = activityType;
        mTransitionType = transitionType;
    }

    public int getActivityType() {
        return mActivityType;
    }

    public int getTransitionType() {
        return mTransitionType;
    }
}
