/*
 * Registers one circular geofence of 20 m around a given point with the GeofencingClient, asking
 * for both enter and exit transitions, and logs whether the add task succeeded. Because the
 * request id is fixed, each call reuses the same geofence id, so a new point takes the place of
 * the previous one rather than adding a second. Transitions are delivered as broadcasts to
 * GeofenceReceiver through one PendingIntent that is built on first use and reused afterwards.
 */
package com.sydedex.android.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.orhanobut.logger.Logger;
import com.sydedex.android.location.receivers.GeofenceReceiver;

import java.util.ArrayList;
import java.util.List;

public class GeofenceManager implements OnCompleteListener<Void> {

    private GeofencingClient mGeofencingClient;
    private PendingIntent mGeofencePendingIntent;

    private static final String GEOFENCE_TAG = "MILO_GEOFENCE_ID";
    private static final float GEOFENCE_RADIUS_IN_METERS = 20;
    private static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = -1702967296L;

    public GeofenceManager(Context context) {
        mGeofencingClient = LocationServices.getGeofencingClient(context);
        mGeofencePendingIntent = null;
    }

    /**
     * Only an add request is sent, and its result arrives later in onComplete.
     */
    public void deleteAndSetGeofence(double lat, double lon, Context context) {
        Logger.d("Add Geofence");
        mGeofencingClient.addGeofences(getGeofencingRequest(lat, lon), getGeofencePendingIntent(context))
                .addOnCompleteListener(this);
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            Logger.d("Success");
        } else {
            Logger.d("Failed");
        }
    }

    private GeofencingRequest getGeofencingRequest(double lat, double lon) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // INITIAL_TRIGGER_ENTER makes the system report an enter transition at once if the device
        // is already inside the circle when the geofence is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        List<Geofence> list = new ArrayList<>();
        list.add(new Geofence.Builder()
                .setRequestId(GEOFENCE_TAG)
                .setCircularRegion(
                        lat,
                        lon,
                        GEOFENCE_RADIUS_IN_METERS
                )
                .setExpirationDuration(GEOFENCE_EXPIRATION_IN_MILLISECONDS)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                        Geofence.GEOFENCE_TRANSITION_EXIT)
                .build());
        builder.addGeofences(list);
        return builder.build();
    }

    private PendingIntent getGeofencePendingIntent(Context context) {
        // Cached so that repeated registrations share one PendingIntent. With request code 0 and
        // FLAG_UPDATE_CURRENT, a rebuilt one would resolve to the same intent anyway.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(context, GeofenceReceiver.class);
        // FLAG_MUTABLE lets the system add the transition details to the intent before it reaches
        // the receiver.
        mGeofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_MUTABLE);
        return mGeofencePendingIntent;
    }
}
