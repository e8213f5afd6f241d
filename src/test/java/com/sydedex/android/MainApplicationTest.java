/*
 * Checks what MainApplication.onCreate leaves behind: a queued accurate-mode LocationService start
 * and an activity-transition subscription. It also checks that paused monitoring suppresses both.
 */
package com.sydedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.sydedex.android.location.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onCreateStartsAccurateTrackingAndSubscribesToTransitions() {
        // Robolectric has already run onCreate before the test starts, so the start is waiting in
        // the queue.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
        assertEquals("com.sydedex.android.startservice", start.getAction());
        // The default of true makes a missing extra fail the check.
        assertEquals(false, start.getBooleanExtra("startOnlyPassive", true));
        ActivityTransitionRequest request = ActivityRecognitionClient.subscriptions().values().iterator().next();
        // The subscription asks for six transitions.
        assertEquals(6, request.getTransitions().size());
    }

    @Test
    public void pausedMonitoringStartsNothing() {
        // Clears what the automatic onCreate did, so the second onCreate call under a paused
        // monitor is judged on its own.
        shadowOf(app).clearStartedServices();
        ActivityRecognitionClient.subscriptions().clear();
        LocationService.saveMonitorFromTimestamp(app, System.currentTimeMillis() + 60000);
        ((MainApplication) app).onCreate();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, ActivityRecognitionClient.subscriptions().size());
    }
}
