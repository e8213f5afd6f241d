// Stand-in for Play services location: the served client needs the device's Play services app.
// It hands on to android.location.LocationManager: high accuracy asks the GPS provider, any other
// priority the network provider, with the request's fastest interval and displacement.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager mLocationManager;
    private final Map<LocationCallback, LocationListener> mListeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        Location gps = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // Gives the newer of the two providers' last fixes, or null when neither has one. Play
        // services gives its own fused fix.
        return Tasks.forResult(gps == null || (network != null && network.getTime() > gps.getTime()) ? network : gps);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = location ->
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        mListeners.put(callback, listener);
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        mLocationManager.requestLocationUpdates(provider, request.fastestInterval, request.smallestDisplacement, listener, looper);
        // The task is already complete here. In Play services it completes later, after the
        // request is registered.
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = mListeners.remove(callback);
        if (listener != null) {
            mLocationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
