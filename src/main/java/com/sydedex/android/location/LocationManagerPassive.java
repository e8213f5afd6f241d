/*
 * Keeps one process-wide balanced-power location subscription and passes each update to one
 * registered Workable, as a LocationSignal tagged with this class name. Creation needs a non-null
 * Context on the first getInstance call. onChange, start and stop pass null, so until then they
 * only log. Later getInstance calls return the first instance and ignore their argument.
 */
package com.sydedex.android.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.orhanobut.logger.Logger;
import com.sydedex.android.location.brain.signals.LocationSignal;

public class LocationManagerPassive {
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 300000;

    /**
     * 300,000 ms / 5 = 60,000 ms. Updates are requested every 5 minutes but accepted as often as
     * once a minute, and only after at least 100 m of movement.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 5;
    private static final long SMALLEST_DISPLACEMENT_IN_METERS = 100;

    private static LocationManagerPassive instance;
    private Workable<LocationSignal> workable;

    public final static String TAG = LocationManagerPassive.class.getSimpleName();

    private LocationManager locationManager;

    private Context context;

    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // Of a batched result, only the newest location is passed on.
            Location newLocation = locationResult.getLastLocation();
            LocationSignal newLocationSignal = new LocationSignal(newLocation, TAG);
            // Updates that arrive before onChange sets a Workable are dropped.
            if (workable != null) {
                workable.work(newLocationSignal);
            }
        }
    };

    private LocationManagerPassive(Context context) {
        this.context = context;
        this.locationManager = new LocationManager(context, UPDATE_INTERVAL_IN_MILLISECONDS, FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS, SMALLEST_DISPLACEMENT_IN_METERS, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, this.locationCallback);
    }

    public static final LocationManagerPassive getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            if (context == null) {
                Logger.e("Context is null! can't create instance!");
                return null;
            }
            instance = new LocationManagerPassive(context);
            return instance;
        }
    }

    public static void onChange(Workable<LocationSignal> workable) {
        LocationManagerPassive manager = getInstance(null);
        if (manager != null) {
            // A second call replaces the earlier Workable.
            manager.workable = workable;
        } else {
            Logger.e("Could not assign 'workable', instance is null");
        }
    }

    public static void start() {
        Logger.d("start() Starting location tracking");
        LocationManagerPassive manager = LocationManagerPassive.getInstance(null);
        if (manager != null) {
            manager.locationManager.start();
        }
    }

    public static void stop() {
        Logger.d("stop() Stopping location tracking - Passive");
        LocationManagerPassive manager = LocationManagerPassive.getInstance(null);
        if (manager != null) {
            manager.locationManager.stop();
        }
    }
}
