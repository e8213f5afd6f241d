/*
 * Robolectric tests of the TripManager module, reached through the application's ReactNativeHost
 * the way the React Native bridge reaches it. Each test calls module methods and reads what they
 * resolve through a recording Promise. It then checks the service and activity intents the
 * application was asked to start, the default shared preferences and the upload queue. Between
 * steps some tests call Host.send with a location signal or Host.runStartedServices, and the
 * intents that call returns are checked too.
 */
package com.sydedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.facebook.react.ReactApplication;
import com.sydedex.android.location.Constants;
import com.sydedex.android.location.LocationManagerAccurate;
import com.sydedex.android.location.LocationService;
import com.sydedex.android.location.MUtils;
import com.sydedex.android.location.UploaderIntentService;
import com.sydedex.android.location.brain.ExecutorIntentService;
import com.sydedex.android.location.brain.signals.LocationSignal;
import com.sydedex.android.location.sharedObjects.MiTripSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TripManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TripManager tripManager;

    @Before
    public void reachTheModuleAsReactNativeDoes() {
        // Clears intents left by earlier tests, so getNextStartedService sees only what this test
        // caused.
        shadowOf(app).clearStartedServices();
        // The cast needs the test application to be a ReactApplication. getNativeModule finds the
        // module under its exact class.
        tripManager = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(TripManager.class);
    }

    /**
     * Runs one module call with a Promise that stores whatever is resolved. The sentinel
     * "unanswered" comes back if the call does not resolve before returning, so an assertNull is a
     * real null answer and not a skipped resolve.
     */
    private static Object answer(java.util.function.Consumer<com.facebook.react.bridge.Promise> call) {
        Object[] answer = {"unanswered"};
        call.accept(value -> answer[0] = value);
        return answer[0];
    }

    private void saveFix(double lat, double lon) {
        // commit() writes synchronously, so the module's next read sees the fix. For example,
        // saveFix(40.5, -74.25) stores {"lat":40.5,"lon":-74.25,"time":"11/14/23 22:13:20"}.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Constants.KEY_LAST_SEEN_LOCATION,
                "{\"lat\":" + lat + ",\"lon\":" + lon + ",\"time\":\"11/14/23 22:13:20\"}").commit();
    }

    @Test
    public void setMonitorTimestampPausesOrStartsMonitoring() {
        // One minute ahead: monitoring is paused until then, so the stop action is expected.
        long future = System.currentTimeMillis() + 60_000;
        tripManager.setMonitorTimestamp(future);
        assertEquals(future, LocationService.readMonitorFromTimestamp(app));
        assertEquals("com.sydedex.android.stopservice", shadowOf(app).getNextStartedService().getAction());

        // A timestamp already past starts monitoring again.
        tripManager.setMonitorTimestamp(System.currentTimeMillis() - 1000);
        assertEquals("com.sydedex.android.startservice", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void currentLocationAndLiveDriveAnswerZeroAndNullWithNothingKnown() {
        Map<?, ?> location = (Map<?, ?>) answer(tripManager::getCurrentLocation);
        // With no saved fix the location resolves as 0.0/0.0, not null.
        assertEquals(0.0, location.get("lat"));
        assertEquals(0.0, location.get("lon"));
        // Resolving null (not "unanswered") shows the call did answer.
        assertNull(answer(tripManager::getLiveDrive));
    }

    @Test
    public void forcedTripIsLiveUntilForceStopQueuesIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        saveFix(40.5, -74.25);
        Map<?, ?> location = (Map<?, ?>) answer(tripManager::getCurrentLocation);
        assertEquals(40.5, location.get("lat"));

        tripManager.forceStartTrip();
        // The first intent that runStartedServices reports is expected to target LocationService.
        assertEquals(LocationService.class.getName(), Host.runStartedServices().get(0).getComponent().getClassName());
        Map<?, ?> live = (Map<?, ?>) answer(tripManager::getLiveDrive);
        // The live drive carries the trip as a JSON string under "data", read back with MUtils'
        // Gson. Its origin takes the saved fix's latitude, 40.5.
        MiTripSignal trip = MUtils.getGson().fromJson((String) live.get("data"), MiTripSignal.class);
        assertEquals(40.5, trip.origin.lat, 0);
        // Reading the live drive a second time still gives it, so a read does not clear it.
        assertNotNull(answer(tripManager::getLiveDrive));

        tripManager.forceStopTrip();
        Host.runStartedServices();
        // After the forced stop, one finished trip is waiting in the upload queue and the live
        // drive is gone.
        assertEquals(1, UploaderIntentService.readSignalsFromQueue(app).signals.size());
        assertNull(answer(tripManager::getLiveDrive));
    }

    @Test
    public void liveDriveThatTheFiltersDropIsNull() throws Exception {
        saveFix(40.5, -74.25);
        Location fix = new Location("gps");
        // 0.0001 degrees of latitude is about 11 m north of the saved fix, reported at 15 m/s.
        fix.setLatitude(40.5001);
        fix.setLongitude(-74.25);
        fix.setSpeed(15);
        fix.setTime(1_700_000_100_000L);
        Host.send(new LocationSignal(fix, LocationManagerAccurate.TAG));
        // The executor's state does hold a drive signal, yet getLiveDrive below still answers
        // null.
        assertNotNull(ExecutorIntentService.getDriveSignalFromState(app, true));
        assertNull(answer(tripManager::getLiveDrive));
    }

    @Test
    public void startTrackingAndSettingsAndBackgroundData() {
        tripManager.setMonitoringLevel("high");
        // Setting the monitoring level alone starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        tripManager.startTracking();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.sydedex.android.startservice", start.getAction());
        // The default of true makes this check fail if the extra is missing, not just if it is
        // true.
        assertEquals(false, start.getBooleanExtra("startOnlyPassive", true));

        tripManager.openLocationSettings();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        tripManager.openDataUsageSettings();
        settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package: URI points the details screen at this app.
        assertEquals("package:com.sydedex.android", settings.getDataString());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        // Background restriction enabled means background data is reported as off.
        assertEquals(false, answer(tripManager::getBackgroundDataEnabled));
        shadowOf(connectivity).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED);
        assertEquals(true, answer(tripManager::getBackgroundDataEnabled));
    }

    @Test
    public void localNotificationPostsOneMiloNotification() {
        MainApplication.LocalNotification(app, "Drive saved", "12 miles");
        MainApplication.LocalNotification(app, "Drive saved", "3 miles");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two posts leave one notification, so the second replaced the first under id 1.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("milo-local-notification", notification.getChannelId());
        assertEquals("Drive saved", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text is the later call's, which confirms the replacement.
        assertEquals("3 miles", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.milo, notification.getSmallIcon().getResId());
    }
}
