// Stand-in for Play services location: the served client needs the device's Play services app.
// Fences are kept for the device by request id, as Play services keeps them whatever client added
// them, and each is handed on to LocationManager.addProximityAlert with its PendingIntent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GeofencingClient {
    private static final Map<String, Geofence> sGeofences = new LinkedHashMap<>();
    private static final Map<String, PendingIntent> sPendingIntents = new HashMap<>();

    private final LocationManager mLocationManager;

    GeofencingClient(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The fences kept now, by request id: what the device watches. */
    public static Map<String, Geofence> registeredGeofences() {
        return sGeofences;
    }

    public static PendingIntent registeredPendingIntent(String requestId) {
        return sPendingIntents.get(requestId);
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        for (Geofence geofence : request.getGeofences()) {
            sGeofences.put(geofence.getRequestId(), geofence);
            sPendingIntents.put(geofence.getRequestId(), pendingIntent);
        }
        // A fence added again under its request id replaces the old one: the alerts of this
        // PendingIntent are set anew from the kept fences.
        mLocationManager.removeProximityAlert(pendingIntent);
        for (Geofence geofence : sGeofences.values()) {
            if (sPendingIntents.get(geofence.getRequestId()) == pendingIntent) {
                mLocationManager.addProximityAlert(geofence.getLatitude(), geofence.getLongitude(),
                        geofence.getRadius(), geofence.expirationDuration, pendingIntent);
            }
        }
        return Tasks.forResult(null);
    }
}
