package com.sydedex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.sydedex.android.location.LocationService;
import com.sydedex.android.location.brain.signals.SignalBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays Android's part in tests: runs the services that the app started, as Android runs them.
 * LocationService is one instance until it stops itself; each intent to an IntentService runs on
 * that service's own worker thread while the main looper goes on.
 */
public final class Host {
    private static ServiceController<LocationService> locationService;
    private static int startId;

    static void reset() {
        locationService = null;
    }

    static LocationService locationService() {
        return locationService == null ? null : locationService.get();
    }

    /** The device gets a fix from a provider; listeners hear of it once the main looper runs. */
    public static void fix(String provider, double lat, double lon, float speed, long time) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setSpeed(speed);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app sends a signal to ExecutorIntentService; runs it and what it starts. */
    public static List<Intent> send(SignalBase signal) throws InterruptedException {
        LocationService.callBrainExecutor(signal, RuntimeEnvironment.getApplication());
        return runStartedServices();
    }

    /** Runs every started service, and what those start in turn; returns the intents run. */
    public static List<Intent> runStartedServices() throws InterruptedException {
        List<Intent> ran = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ran.add(intent);
            run(intent);
        }
        return ran;
    }

    @SuppressWarnings("unchecked")
    private static void run(Intent intent) throws InterruptedException {
        if (LocationService.class.getName().equals(intent.getComponent().getClassName())) {
            if (locationService == null) {
                locationService = Robolectric.buildService(LocationService.class, intent).create();
            }
            locationService.withIntent(intent).startCommand(0, ++startId);
            if (shadowOf(locationService.get()).isStoppedBySelf()) {
                locationService.destroy();
                locationService = null;
            }
            return;
        }
        Class<? extends Service> type;
        try {
            type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        for (int i = 0; i < 5000 && shadowOf(service.get()).getStopSelfId() != 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        service.destroy();
    }
}
