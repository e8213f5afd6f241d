// Stand-in for Play services location: the served client needs the device's Play services app.
package com.google.android.gms.location;

public class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;

    private String mRequestId;
    private double mLatitude;
    private double mLongitude;
    private float mRadius;
    private int mTransitionTypes;
    long expirationDuration;

    public String getRequestId() {
        return mRequestId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getRadius() {
        return mRadius;
    }

    public int getTransitionTypes() {
        return mTransitionTypes;
    }

    public static class Builder {
        private final Geofence mGeofence = new Geofence();

        public Builder setRequestId(String requestId) {
            mGeofence.mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mGeofence.mLatitude = latitude;
            mGeofence.mLongitude = longitude;
            mGeofence.mRadius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            mGeofence.expirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mGeofence.mTransitionTypes = transitionTypes;
            return this;
        }

        /**
         * No checks here, so unset fields keep their defaults. Play services throws if the request
         * id, region, transition types or expiration is not set.
         */
        public Geofence build() {
            return mGeofence;
        }
    }
}
