/*
 * Launches MainActivity on a device where location is granted, then runs every service the app
 * queued through Host. It prints each service run, the foreground notification's title, the
 * location requests per provider and each subscribed activity transition. It asserts nothing and
 * only prints.
 */
package com.sydedex.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): a user who has granted location opens the app. MainActivity is launched,
 * the services the app started run as Android runs them, and what came of it is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without fine location LocationService would stop itself at once, as LocationServiceTest
        // checks, and there would be nothing to print.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // setup() takes the activity through create, start and resume; the application's onCreate
        // has already queued the LocationService start.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Host.runStartedServices also runs whatever each service starts in turn, so executor runs
        // are listed here too.
        for (Intent intent : Host.runStartedServices()) {
            System.out.println("service run: " + intent.getComponent().getShortClassName() + " " + intent.getAction());
        }
        // Host.locationService() is null once the service has stopped itself, so this line needs
        // the service still running.
        System.out.println("notification: " + shadowOf(Host.locationService()).getLastForegroundNotification()
                .extras.getString("android.title"));
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getAllProviders()) {
            // Prints the request list for every provider, including the empty ones.
            System.out.println("location updates from " + provider + ": " + shadowOf(locationManager).getLocationRequests(provider));
        }
        for (ActivityTransitionRequest request : ActivityRecognitionClient.subscriptions().values()) {
            for (ActivityTransition transition : request.getTransitions()) {
                System.out.println("activity transition subscribed: type " + transition.getActivityType()
                        + ", transition " + transition.getTransitionType());
            }
        }
    }
}
