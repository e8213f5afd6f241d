/*
 * Handles activity-transition broadcasts from Google Play services activity recognition.
 * MainApplication subscribes to those transitions with a PendingIntent aimed at this receiver. For
 * each reported transition it logs readable names and starts LocationService, passing false only
 * for IN_VEHICLE events. Nothing runs when LocationService.shouldNotMonitor reports monitoring as
 * off.
 */
package com.sydedex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.firebase.FirebaseApp;
import com.orhanobut.logger.Logger;
import com.sydedex.android.location.LocationService;

public class ActivityRecognitionReceiver extends BroadcastReceiver {

    /**
     * MainApplication sets this action on the subscription intent, so every broadcast from that
     * subscription carries it.
     */
    public static final String INTENT_ACTION = "com.sydedex.android.activityrecognition";

    @Override
    public void onReceive(Context context, Intent i) {
        try {
            Logger.d("*********[START] " + ActivityRecognitionReceiver.class.getSimpleName() + "*********");

            // Initializes the default Firebase app from this context on every broadcast, ahead of
            // the monitoring check and any service call.
            FirebaseApp.initializeApp(context);
            Logger.d("Receive Intent: " + i.getAction());
            if (LocationService.shouldNotMonitor(context)) {
                return;
            }

            // Intents without transition extras are ignored, and only the finally log runs.
            if (ActivityTransitionResult.hasResult(i)) {
                ActivityTransitionResult result = ActivityTransitionResult.extractResult(i);

                for (ActivityTransitionEvent event: result.getTransitionEvents()) {
                    Logger.d("Transition: " + toActivityString(event.getActivityType())
                            + " (" + toTransitionType(event.getTransitionType()) + ")");
                    // This runs once per event, so a batch of several transitions starts the
                    // service several times. For example, WALKING ENTER passes true and IN_VEHICLE
                    // EXIT passes false.
                    LocationService.startService(context, event.getActivityType() != DetectedActivity.IN_VEHICLE);
                }
            }
        } catch (Exception ex) {
            // Any exception is logged and swallowed so the broadcast still completes; the finally
            // block logs END also after the early return above.
            Logger.e(ex, "onReceive Error");
        } finally {
            Logger.d("*********[END] " + ActivityRecognitionReceiver.class.getSimpleName() + "*********");
        }
    }

    /**
     * Only four activity types get names; ON_FOOT and RUNNING, which MainApplication also
     * subscribes to, log as UNKNOWN.
     */
    private static String toActivityString(int activity) {
        switch (activity) {
            case DetectedActivity.STILL:
                return "STILL";
            case DetectedActivity.ON_BICYCLE:
                return "ON_BICYCLE";
            case DetectedActivity.IN_VEHICLE:
                return "IN_VEHICLE";
            case DetectedActivity.WALKING:
                return "WALKING";
            default:
                return "UNKNOWN";
        }
    }

    private static String toTransitionType(int transitionType) {
        switch (transitionType) {
            case ActivityTransition.ACTIVITY_TRANSITION_ENTER:
                return "ENTER";
            case ActivityTransition.ACTIVITY_TRANSITION_EXIT:
                return "EXIT";
            default:
                return "UNKNOWN";
        }
    }

}
