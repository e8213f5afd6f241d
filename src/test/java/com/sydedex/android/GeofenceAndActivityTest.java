/*
 * Checks the two ways the device wakes the app: the geofence LocationService places when it stops,
 * and the activity-transition subscription MainApplication makes at start. Each test takes the
 * PendingIntent the app handed to GeofencingClient or ActivityRecognitionClient from their static
 * registries. It fires that intent with a crafted event through deliver, then inspects which
 * LocationService starts were queued and what was logged. A future timestamp from
 * saveMonitorFromTimestamp pauses monitoring, after which neither path starts anything.
 */
package com.sydedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.sydedex.android.location.Constants;
import com.sydedex.android.location.LocationService;
import com.sydedex.android.location.receivers.GeofenceReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeofenceAndActivityTest {
    /**
     * Must match the id LocationService registers its fence under, or the lookups below return
     * null.
     */
    private static final String FENCE_ID = "MILO_GEOFENCE_ID";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device delivers an event through a PendingIntent that the app handed over. */
    private void deliver(PendingIntent pendingIntent, Intent event) throws Exception {
        // Sending only queues the broadcast; idling the main looper runs the receiver before the
        // test checks its effects.
        pendingIntent.send(app, 0, event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains the started-service queue, so each call sees only the starts made since the last
     * drain.
     */
    private List<Intent> startedServices() {
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent);
        }
        return started;
    }

    /**
     * Searches Robolectric's captured Log output; Logger writes there only after a log adapter has
     * been added.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void stopSetsOneFenceWhoseExitStartsTracking() throws Exception {
        // The fence placed on stop ignores these coordinates and uses the saved last-seen
        // location, 40.6, -74.35, written below.
        LocationService.updateGeofence(app, 40.5, -74.25);
        Host.runStartedServices();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Constants.KEY_LAST_SEEN_LOCATION, "{\"lat\":40.6,\"lon\":-74.35}").commit();
        LocationService.stopService(app);
        Host.runStartedServices();

        // Exactly one fence, 20 m around that point, firing on both enter and exit, with its
        // intent aimed at GeofenceReceiver.
        assertEquals(1, GeofencingClient.registeredGeofences().size());
        Geofence fence = GeofencingClient.registeredGeofences().get(FENCE_ID);
        assertEquals(40.6, fence.getLatitude(), 0);
        assertEquals(-74.35, fence.getLongitude(), 0);
        assertEquals(20f, fence.getRadius(), 0);
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT, fence.getTransitionTypes());
        PendingIntent pendingIntent = GeofencingClient.registeredPendingIntent(FENCE_ID);
        assertEquals(GeofenceReceiver.class.getName(), shadowOf(pendingIntent).getSavedIntent().getComponent().getClassName());

        // Leaving the fence starts LocationService in accurate mode.
        deliver(pendingIntent, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, false));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.sydedex.android.startservice", start.getAction());
        assertEquals(false, start.getBooleanExtra("startOnlyPassive", true));
    }

    @Test
    public void fenceErrorsAreLoggedAndNothingStartsWhilePausedOrAtZero() throws Exception {
        LocationService.updateGeofence(app, 40.5, -74.25);
        LocationService.stopService(app);
        Host.runStartedServices();
        PendingIntent fence = GeofencingClient.registeredPendingIntent(FENCE_ID);
        Logger.addLogAdapter(new AndroidLogAdapter());

        // An error event is logged with its GeofenceErrorMessages text; the queue holds one start
        // at this point, and draining it lets later checks begin empty.
        deliver(fence, new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE, GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES));
        assertEquals(1, startedServices().size());
        assertTrue(logged(app.getString(R.string.geofence_too_many_geofences)));
        // An unlisted code falls through to the unknown-error message.
        deliver(fence, new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE, 9999));
        assertTrue(logged(app.getString(R.string.unknown_geofence_error)));

        // A zero latitude is ignored, so the fence stays at 40.5.
        LocationService.updateGeofence(app, 0, -74.25);
        Host.runStartedServices();
        assertEquals(40.5, GeofencingClient.registeredGeofences().get(FENCE_ID).getLatitude(), 0);

        // A timestamp a minute ahead pauses monitoring, so even an enter event then starts no
        // service.
        LocationService.saveMonitorFromTimestamp(app, System.currentTimeMillis() + 60_000);
        deliver(fence, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void eachActivityTransitionStartsTrackingAccurateOnlyInAVehicle() throws Exception {
        // The subscription comes from MainApplication.onCreate; its own start is cleared so only
        // starts caused by the events are counted.
        PendingIntent subscription = ActivityRecognitionClient.subscriptions().keySet().iterator().next();
        shadowOf(app).clearStartedServices();
        List<ActivityTransitionEvent> events = new ArrayList<>();
        // Six events: entering a vehicle, leaving it, then entering walking, still, on foot and
        // running.
        int[] types = {DetectedActivity.IN_VEHICLE, DetectedActivity.IN_VEHICLE, DetectedActivity.WALKING,
                DetectedActivity.STILL, DetectedActivity.ON_FOOT, DetectedActivity.RUNNING};
        for (int i = 0; i < types.length; i++) {
            events.add(new ActivityTransitionEvent(types[i], i == 1
                    ? ActivityTransition.ACTIVITY_TRANSITION_EXIT : ActivityTransition.ACTIVITY_TRANSITION_ENTER, 0));
        }
        deliver(subscription, new Intent().putExtra(ActivityTransitionResult.EXTRA_RESULT, new ActivityTransitionResult(events)));

        List<Intent> started = startedServices();
        // Each event queues its own start, the exit included.
        assertEquals(6, started.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals("com.sydedex.android.startservice", started.get(i).getAction());
            // Only the two vehicle events ask for accurate tracking and the rest ask for passive;
            // the default is the opposite of the expected value, so a missing extra fails.
            assertEquals(i >= 2, started.get(i).getBooleanExtra("startOnlyPassive", i < 2));
        }
    }

    @Test
    public void noResultOrPausedMonitoringStartsNothing() throws Exception {
        PendingIntent subscription = ActivityRecognitionClient.subscriptions().keySet().iterator().next();
        shadowOf(app).clearStartedServices();
        // An intent with no transition result starts nothing.
        deliver(subscription, new Intent());
        assertNull(shadowOf(app).getNextStartedService());

        // While monitoring is paused, even entering a vehicle starts nothing.
        LocationService.saveMonitorFromTimestamp(app, System.currentTimeMillis() + 60_000);
        List<ActivityTransitionEvent> events = new ArrayList<>();
        events.add(new ActivityTransitionEvent(DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER, 0));
        deliver(subscription, new Intent().putExtra(ActivityTransitionResult.EXTRA_RESULT, new ActivityTransitionResult(events)));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
