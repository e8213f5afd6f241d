/*
 * Keeps one process-wide high-accuracy location subscription and passes each update to a single
 * registered Workable, wrapped as a LocationSignal tagged with this class name. getInstance must
 * first be called with a non-null service to create the instance. start, stop and onChange look it
 * up with null, so before creation they only log and do nothing. Later getInstance calls return
 * the first instance whatever argument they get.
 */
package com.sydedex.android.location;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.orhanobut.logger.Logger;
import com.sydedex.android.location.brain.signals.LocationSignal;

public class LocationManagerAccurate {
    /**
     * Updates come about every 30,000 ms and never faster than 5,000 ms. There is no minimum
     * movement, so they keep arriving while the device stands still.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 30000;

    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    private static final long SMALLEST_DISPLACEMENT_IN_METERS = 0;

    private static LocationManagerAccurate instance;
    private Workable<LocationSignal> workable;

    public final static String TAG = LocationManagerAccurate.class.getSimpleName();

    private LocationManager locationManager;

    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // Only the newest location in a batched result is forwarded; earlier ones in the same
            // batch are dropped.
            Location newLocation = locationResult.getLastLocation();
            LocationSignal newLocationSignal = new LocationSignal(newLocation, TAG);
            // Updates that arrive before onChange has set a Workable are discarded.
            if (workable != null) {
                workable.work(newLocationSignal);
            }
        }
    };

    private LocationManagerAccurate(LocationService locationService) {
        this.locationManager = new LocationManager(locationService, UPDATE_INTERVAL_IN_MILLISECONDS, FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS, SMALLEST_DISPLACEMENT_IN_METERS, LocationRequest.PRIORITY_HIGH_ACCURACY, this.locationCallback);
    }

    public static final LocationManagerAccurate getInstance(LocationService locationService) {
        if (instance != null) {
            return instance;
        } else {
            if (locationService == null) {
                Logger.e("Context is null! can't create instance!");
                return null;
            }
            instance = new LocationManagerAccurate(locationService);
            return instance;
        }
    }

    public static void onChange(Workable<LocationSignal> workable) {
        Logger.d("onChange called");
        LocationManagerAccurate manager = getInstance(null);
        if (manager != null) {
            // Replaces any earlier Workable, because only one listener is kept.
            manager.workable = workable;
        } else {
            Logger.d("Could not assign 'workable', instance is null");
        }
    }

    public static void start() {
        Logger.d("called start()");
        LocationManagerAccurate manager = LocationManagerAccurate.getInstance(null);
        if (manager != null) {
            manager.locationManager.start();
        }
    }

    public static void stop() {
        Logger.d("stop() Stopping location tracking - Accurate");
        LocationManagerAccurate manager = LocationManagerAccurate.getInstance(null);
        if (manager != null) {
            Logger.d("manager.locationManager.stop()");
            manager.locationManager.stop();
        }
    }

    public Location getLastLocation() {
        return locationManager.getLastLocation();
    }
}
