/*
 * Wraps the fused location client with one fixed request built from the constructor arguments. It
 * also keeps a settings request that holds that same request, which callers can use to check
 * device location settings. start registers the given callback for updates on the main looper, and
 * stop unregisters it. A boolean flag keeps repeated start calls from registering the callback
 * twice.
 */
package com.sydedex.android.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.Task;
import com.orhanobut.logger.Logger;

public class LocationManager {

    private static final String TAG = LocationManager.class.getSimpleName();

    /**
     * True between start and stop. stop clears it unconditionally, so a later start registers
     * again.
     */
    private boolean listeningToLocations;

    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;

    private LocationCallback locationCallback;
    private FusedLocationProviderClient mFusedLocationClient;

    public LocationManager(Context context, long updateInterval, long fastestInterval, long smallestDisplacement, int priorityLocationRequest, LocationCallback callback) {

        this.listeningToLocations = false;

        // The arguments pass through unchanged: intervals in milliseconds, displacement in meters,
        // and priority as a LocationRequest priority constant.
        this.locationRequest = new LocationRequest();
        this.locationRequest.setInterval(updateInterval);
        this.locationRequest.setFastestInterval(fastestInterval);
        this.locationRequest.setPriority(priorityLocationRequest);
        this.locationRequest.setSmallestDisplacement(smallestDisplacement);

        LocationSettingsRequest.Builder locationSettingsRequestBuilder = new LocationSettingsRequest.Builder();
        locationSettingsRequestBuilder.addLocationRequest(this.locationRequest);
        this.locationSettingsRequest = locationSettingsRequestBuilder.build();

        this.locationCallback = callback;

        this.mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * It does not wait: null is returned unless the task has already completed successfully, and
     * the last location may be null when none is known.
     */
    public Location getLastLocation() {
        Task<Location> task = this.mFusedLocationClient.getLastLocation();
        return task.isSuccessful() ? task.getResult() : null;
    }

    public LocationSettingsRequest getLocationSettingsRequest() {
        return this.locationSettingsRequest;
    }

    public void start() {
        if (!this.listeningToLocations) {
            Logger.d("start() Starting location tracking");
            this.listeningToLocations = true;
            // Updates are delivered on the main looper, so the callback runs on the main thread
            // whichever thread called start.
            this.mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        }
    }

    public void stop() {
        Logger.d("stop() Stopping location tracking - Location Manager");
        listeningToLocations = false;
        // This runs even when updates were never started, because the flag is not checked here.
        mFusedLocationClient.removeLocationUpdates(this.locationCallback);
    }
}
