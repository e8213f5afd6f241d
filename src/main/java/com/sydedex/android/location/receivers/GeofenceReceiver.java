/*
 * Handles geofencing broadcasts. It initializes Firebase, returns early if
 * LocationService.shouldNotMonitor says so, and otherwise starts the location service. It then
 * decodes the geofencing event and logs either its error or the request ids of the geofences that
 * were exited. Any exception is caught and logged, and the start and end markers are logged on
 * every path.
 */
package com.sydedex.android.location.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.firebase.FirebaseApp;
import com.orhanobut.logger.Logger;
import com.sydedex.android.location.GeofenceErrorMessages;
import com.sydedex.android.location.LocationService;

import java.util.List;

public class GeofenceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.d("*********[START] " + GeofenceReceiver.class.getSimpleName() + "*********");

            FirebaseApp.initializeApp(context);
            Logger.d("Receive Intent: " + intent.getAction());

            // The monitoring check runs before startService, so when it returns true the service
            // is not started and the event is never parsed.
            if(LocationService.shouldNotMonitor(context)) {
                return;
            }
            LocationService.startService(context,false);

            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            // On error, the code is turned into a readable message, logged, and no transition is
            // examined.
            if (geofencingEvent.hasError()) {
                String errorMessage = GeofenceErrorMessages.getErrorString(context, geofencingEvent.getErrorCode());
                Logger.e(errorMessage);
                return;
            }

            // Get the transition type.
            int geofenceTransition = geofencingEvent.getGeofenceTransition();

            // Test that the reported transition was of interest.
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                // Only exit transitions are logged; enter and other transitions pass through with
                // no action.
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                for (Geofence geofence : triggeringGeofences) {
                    Logger.d("Geofence Triggered! request id: " + geofence.getRequestId());
                }
            }

        } catch (Exception ex) {
            Logger.e(ex, "On Receive Failed");
        } finally {
            Logger.d("*********[END] " + GeofenceReceiver.class.getSimpleName() + "*********");
        }

    }
}
