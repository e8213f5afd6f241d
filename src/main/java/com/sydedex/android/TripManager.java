/*
 * Exposes a native module to React Native JavaScript, bridging the UI to LocationService and the
 * brain executor. Its methods control monitoring through a saved monitor-from timestamp that stops
 * or starts the service, and through manual trip start and stop. Other methods read stored state
 * (last location, live drive JSON) or open system settings screens. Results go back to JavaScript
 * through Promises, not return values.
 */
package com.sydedex.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.orhanobut.logger.Logger;
import com.sydedex.android.location.LocationService;
import com.sydedex.android.location.brain.ExecutorIntentService;
import com.sydedex.android.location.brain.signals.LocationSignal;
import com.sydedex.android.location.brain.signals.StartTripSignal;
import com.sydedex.android.location.brain.signals.StopTripSignal;

public class TripManager extends ReactContextBaseJavaModule {
    public static final String TAG = "TripManager";

    public TripManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches these methods under this module name.
        return "TripManager";
    }

    @ReactMethod
    public void setMonitoringLevel(String level) {
        Logger.d("*********[START] Trip Manager setMonitoringLevel*********");
        Logger.d("*********[END] Trip Manager setMonitoringLevel*********");
    }

    /**
     * JavaScript numbers arrive as double, so the timestamp is treated as epoch milliseconds and
     * cast to long, dropping any fractional part.
     */
    @ReactMethod
    public void setMonitorTimestamp(double timestamp) {
        Logger.d("*********[START] Trip Manager setMonitorTimestamp*********");
        long time = (long)timestamp;
        Logger.d("setMonitorTimestamp: " + time + " curr: " + System.currentTimeMillis());
        // The value is saved before the comparison, so the stored setting is written whether the
        // service ends up stopped or started.
        LocationService.saveMonitorFromTimestamp(getReactApplicationContext().getApplicationContext(), time);
        // A time in the future pauses monitoring. For example, now plus 60000 ms stops the
        // service, while a time equal to or before now starts it.
        if (time > System.currentTimeMillis()) {
            LocationService.stopService(getReactApplicationContext().getApplicationContext());
        } else {
            LocationService.startService(getReactApplicationContext().getApplicationContext(), false);
        }
        Logger.d("*********[END] Trip Manager setMonitorTimestamp*********");
    }

    @ReactMethod
    public void getCurrentLocation(Promise promise) {
        Logger.d("*********[START] Trip Manager getCurrentLocation*********");
        WritableMap location = Arguments.createMap();
        // Reads the last stored LocationSignal and resolves a map with lat and lon keys taken from
        // it.
        LocationSignal loc = ExecutorIntentService.readLastLocationSignal(getReactApplicationContext());
        location.putDouble("lat", loc.lat);
        location.putDouble("lon", loc.lon);
        promise.resolve(location);
        Logger.d("*********[END] Trip Manager getCurrentLocation*********");
    }

    @ReactMethod
    public void getLiveDrive(Promise promise) {
        Logger.d("*********[START] Trip Manager getLiveDrive*********");
        Logger.d("getLiveDrive");
        // When getDriveSignalFromState gives null, JavaScript receives null; otherwise the JSON
        // string is wrapped under the key data.
        String signalJson = ExecutorIntentService.getDriveSignalFromState(getReactApplicationContext(), false);
        Logger.d("signalJson:" + signalJson);
        if(signalJson == null) {
            Logger.d("Return Null");
            promise.resolve(null);
        } else {
            Logger.d("Return Data");
            WritableMap data = Arguments.createMap();
            data.putString("data", signalJson);
            promise.resolve(data);
        }
        Logger.d("*********[END] Trip Manager getLiveDrive*********");
    }

    @ReactMethod
    public void forceStopTrip() {
        Logger.d("*********[START] Trip Manager forceStopTrip*********");
        // The stop is sent only to the brain executor; the location service itself is not stopped
        // here.
        LocationService.callBrainExecutor(
                new StopTripSignal(),
                getReactApplicationContext()
        );
        Logger.d("*********[END] Trip Manager forceStopTrip*********");
    }

    @ReactMethod
    public void forceStartTrip() {
        Logger.d("*********[START] Trip Manager forceStartTrip*********");
        // The service is started first, then the StartTripSignal is sent to the brain executor.
        LocationService.startService(getReactApplicationContext().getApplicationContext(), false);
        LocationService.callBrainExecutor(
                new StartTripSignal(),
                getReactApplicationContext()
        );
        Logger.d("*********[END] Trip Manager forceStartTrip*********");
    }

    @ReactMethod
    public void startTracking() {
        Logger.d("*********[START] Trip Manager startTracking*********");
        Logger.d("StartTracking");
        LocationService.startService(getReactApplicationContext().getApplicationContext(), false);
        Logger.d("*********[END] Trip Manager startTracking*********");
    }

    @ReactMethod
    public void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Starting an activity from the application context, which is not an Activity, requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(intent);
    }

    @ReactMethod
    public void openDataUsageSettings() {
        // Opens this app's details page, identified by a package URI built from its own package
        // name.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getReactApplicationContext().getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(intent);
    }

    /**
     * Resolves false only when Data Saver restricts this app (RESTRICT_BACKGROUND_STATUS_ENABLED);
     * a disabled, whitelisted or any other status resolves true.
     */
    @ReactMethod
    public void getBackgroundDataEnabled(Promise promise) {
        ConnectivityManager connManager = (ConnectivityManager) getReactApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            int status = connManager.getRestrictBackgroundStatus();
            if (status == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED || status == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED) {
                promise.resolve(true);
            } else if (status == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                promise.resolve(false);
            } else {
                promise.resolve(true);
            }
        } else {
            // getRestrictBackgroundStatus exists only from API 24, so older devices always report
            // true.
            promise.resolve(true);
        }
    }

}
