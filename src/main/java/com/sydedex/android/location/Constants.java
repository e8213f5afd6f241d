/*
 * Holds shared tuning values and preference keys: speed limits that bound a trip, a minimum trip
 * time, keys for stored values such as the monitor-from timestamp, and timeouts for listening.
 */
package com.sydedex.android.location;

public class Constants {
    public static final double MIN_SPEED_FOR_TRIP = 2.2;
    public static final double MAX_SPEED_FOR_TRIP = 50.00;

    public static final long MIN_TRIP_TIME_IN_SECONDS = 60;

    public static final String KEY_BRAIN_STATE = "com.sydedex.android.brainstate";

    public static final String KEY_BRAIN_SIGNALS_TO_UPLOAD = "com.sydedex.android.signalstoupload";
    public static final String KEY_LAST_SEEN_LOCATION = "com.sydedex.android.lastlocation";

    public static final String KEY_MONITOR_FROM_TIMESTAMP = "com.sydedex.android.monitorFromTimestamp";

    /**
     * Each product is computed in int and stays below Integer.MAX_VALUE: 240,000 ms is 4 minutes,
     * 604,800,000 ms is 7 days and 3,600,000 ms is 1 hour.
     */
    public static final long TIME_IN_MILLISECONDS_TO_STOP_LISTENING = 4 * 60 * 1000;
    public static final long TIME_IN_MILLISECONDS_TO_STOP_LISTENING_ANDROID_10 = 7 * 24 * 60 * 60 * 1000;
    public static final long TIME_IN_MILLISECONDS_TO_STOP_LISTENING_FORCE_START = 60 * 60 * 1000;

    public static final double MINIMUM_SPEED_TO_STOP_TRIP = 1.8;

    public static final String NOTIFICATION_MSG_STOP_LISTEN_ACCURATE = "StopListeningToAccurateSignal";
}
