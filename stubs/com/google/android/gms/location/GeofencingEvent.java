// Stand-in for Play services location: the served client needs the device's Play services app.
// It reads what a proximity alert's broadcast carries: LocationManager.KEY_PROXIMITY_ENTERING, and
// the error code that Play services puts under EXTRA_ERROR_CODE when the fence service fails.
// The triggering fences are the fences kept for the device.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.GEOFENCE_ERROR_CODE";

    private int mErrorCode = -1;
    private int mGeofenceTransition = -1;
    private List<Geofence> mTriggeringGeofences = new ArrayList<>();

    public static GeofencingEvent fromIntent(Intent intent) {
        GeofencingEvent event = new GeofencingEvent();
        event.mErrorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        if (intent.hasExtra(LocationManager.KEY_PROXIMITY_ENTERING)) {
            event.mGeofenceTransition = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)
                    ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            event.mTriggeringGeofences = new ArrayList<>(GeofencingClient.registeredGeofences().values());
        }
        return event;
    }

    public boolean hasError() {
        return mErrorCode != -1;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getGeofenceTransition() {
        return mGeofenceTransition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return mTriggeringGeofences;
    }
}
