// Stand-in for Play services location: the served client needs the device's Play services app.
package com.google.android.gms.location;

public class ActivityTransition {
    public static final int ACTIVITY_TRANSITION_ENTER = 0;
    public static final int ACTIVITY_TRANSITION_EXIT = 1;

    private int mActivityType;
    private int mTransitionType;

    public int getActivityType() {
        return mActivityType;
    }

    public int getTransitionType() {
        return mTransitionType;
    }

    public static class Builder {
        private final ActivityTransition mTransition = new ActivityTransition();

        public Builder setActivityType(int activityType) {
            mTransition.mActivityType = activityType;
            return this;
        }

        public Builder setActivityTransition(int transitionType) {
            mTransition.mTransitionType = transitionType;
            return this;
        }

        /**
         * No checks here, so an unset type stays 0. Play services throws when either type is
         * unset.
         */
        public ActivityTransition build() {
            return mTransition;
        }
    }
}
