/*
 * Runs LocationService through Host as Android would and checks its start, tracking and stop
 * paths. It covers the foreground notification, the location requests made, the executor intent
 * sent for each fix, and the geofence set on stop. Each test begins with the accurate start that
 * MainApplication.onCreate queued, so the first Host.runStartedServices starts tracking unless the
 * queue is cleared first. Fine location is granted before each test, and one test withdraws it.
 */
package com.sydedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.sydedex.android.location.LocationManagerAccurate;
import com.sydedex.android.location.LocationManagerPassive;
import com.sydedex.android.location.LocationService;
import com.sydedex.android.location.MUtils;
import com.sydedex.android.location.brain.BrainSignalContainer;
import com.sydedex.android.location.brain.signals.LocationSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    /**
     * Actions of LocationService start intents; SET_GEOFENCE also carries GEOFENCE_LAT and
     * GEOFENCE_LON extras.
     */
    private static final String START = "com.sydedex.android.startservice";
    private static final String STOP = "com.sydedex.android.stopservice";
    private static final String SET_GEOFENCE = "com.sydedex.android.setgeofence";

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Executor intents carry the whole signal as JSON in their action, and its data field holds
     * the inner signal's JSON.
     */
    private static BrainSignalContainer signal(Intent intent) {
        return MUtils.getGson().fromJson(intent.getAction(), BrainSignalContainer.class);
    }

    /**
     * Takes the next queued start, which must be an executor intent holding a location signal.
     */
    private static LocationSignal nextLocationSignal() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return MUtils.getGson().fromJson(signal(intent).data, LocationSignal.class);
    }

    @Test
    public void accurateStartTracksAndSendsEveryFixToTheExecutor() throws Exception {
        // Runs the start queued at app creation: the LocationService start first, then an executor
        // intent carrying RESET_ACCURATE.
        List<Intent> ran = Host.runStartedServices();
        assertEquals(START, ran.get(0).getAction());
        assertTrue(signal(ran.get(1)).data.contains("\"RESET_ACCURATE\""));

        // The running service shows this notification, and tapping it opens MainActivity.
        Notification notification = shadowOf(Host.locationService()).getLastForegroundNotification();
        assertEquals("Milo is automatically tracking your drives", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.milo_notification, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Accurate mode makes exactly one GPS request.
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        // Each fix becomes one executor intent tagged with the accurate manager, with lat, lon,
        // speed and time passed through unchanged.
        Host.fix(LocationManager.GPS_PROVIDER, 40.5, -74.25, 12.5f, 1_700_000_000_000L);
        Host.fix(LocationManager.GPS_PROVIDER, 40.6, -74.35, 13f, 1_700_000_030_000L);
        LocationSignal first = nextLocationSignal();
        assertEquals(LocationManagerAccurate.TAG, first.locManager);
        assertEquals(40.5, first.lat, 0);
        assertEquals(-74.25, first.lon, 0);
        assertEquals(12.5f, first.speed, 0);
        assertEquals(1_700_000_000_000L, first.time.getTime());
        assertEquals(40.6, nextLocationSignal().lat, 0);
    }

    @Test
    public void passiveStartSendsNetworkFixes() throws Exception {
        // Drops the accurate start from app creation so only the passive start runs.
        shadowOf(app).clearStartedServices();
        LocationService.startService(app, true);
        List<Intent> ran = Host.runStartedServices();
        assertTrue(signal(ran.get(1)).data.contains("\"RESET_PASSIVE_TIMER\""));

        // In passive mode a network fix is forwarded, tagged with the passive manager.
        Host.fix(LocationManager.NETWORK_PROVIDER, 40.5, -74.25, 0f, 1_700_000_000_000L);
        LocationSignal signal = nextLocationSignal();
        assertEquals(LocationManagerPassive.TAG, signal.locManager);
        assertEquals(40.5, signal.lat, 0);
    }

    @Test
    public void stopSetsGeofenceAtLastFixThenStopsTracking() throws Exception {
        // Starts tracking, then feeds one GPS fix and runs the executor intent it causes, so a
        // last fix exists for the geofence.
        Host.runStartedServices();
        Host.fix(LocationManager.GPS_PROVIDER, 40.5, -74.25, 0f, 1_700_000_000_000L);
        Host.runStartedServices();
        LocationService service = Host.locationService();

        // Stopping queues SET_GEOFENCE at the last fix ahead of STOP; STOP takes the service out
        // of the foreground and it stops itself, so Host drops the instance.
        LocationService.stopService(app);
        List<Intent> ran = Host.runStartedServices();
        assertEquals(SET_GEOFENCE, ran.get(0).getAction());
        assertEquals(40.5, ran.get(0).getDoubleExtra("GEOFENCE_LAT", 0), 0);
        assertEquals(-74.25, ran.get(0).getDoubleExtra("GEOFENCE_LON", 0), 0);
        assertEquals(STOP, ran.get(1).getAction());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(Host.locationService());

        // The listeners are gone after the stop, so a new fix reaches no executor.
        Host.fix(LocationManager.GPS_PROVIDER, 40.6, -74.35, 0f, 1_700_000_030_000L);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void startWithinFiveSecondsIsDroppedButNotAfterAStop() throws Exception {
        Host.runStartedServices();
        // A start right after the service began running queues nothing.
        LocationService.startService(app, false);
        assertNull(shadowOf(app).getNextStartedService());

        // After a stop, the same start goes through.
        LocationService.stopService(app);
        Host.runStartedServices();
        LocationService.startService(app, false);
        assertEquals(START, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void serviceStopsWithoutPermissionOrWhilePausedAndSetsNoGeofenceWithoutAFix() throws Exception {
        // Without fine location the started service stops itself at once and requests no GPS
        // updates.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Host.runStartedServices();
        assertNull(Host.locationService());
        assertEquals(0, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Paused monitoring also ends a start at once.
        LocationService.saveMonitorFromTimestamp(app, System.currentTimeMillis() + 60_000);
        LocationService.startService(app, false);
        Host.runStartedServices();
        assertNull(Host.locationService());

        // With no fix seen, stop queues only STOP and no SET_GEOFENCE.
        LocationService.stopService(app);
        assertEquals(STOP, shadowOf(app).getNextStartedService().getAction());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
