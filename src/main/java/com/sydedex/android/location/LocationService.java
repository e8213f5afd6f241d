/*
 * Runs location tracking as a started service driven by three intent actions: start, stop and set
 * geofence. The static helpers at the bottom send these actions. A start checks the stored
 * monitor-from timestamp and the fine-location permission, sends a timer-reset NotificationSignal
 * to ExecutorIntentService, then starts the accurate or the passive manager with a Workable that
 * forwards each location as another signal. A stop sends a geofence request for the last stored
 * location, then stops the managers, leaves the foreground and ends the service. Signals reach the
 * executor as JSON in the intent action, and the static startedRunning timestamp debounces
 * repeated starts.
 */
package com.sydedex.android.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.orhanobut.logger.Logger;
import com.sydedex.android.R;
import com.sydedex.android.location.brain.BrainSignalContainer;
import com.sydedex.android.location.brain.ExecutorIntentService;
import com.sydedex.android.location.brain.signals.LocationSignal;
import com.sydedex.android.location.brain.signals.NotificationSignal;
import com.sydedex.android.location.brain.signals.SignalBase;

import java.util.Date;

public class LocationService extends Service {
    private static final String START_INTENT = "com.sydedex.android.startservice";
    private static final String STOP_INTENT = "com.sydedex.android.stopservice";

    private static final String SET_GEOFENCE_INTENT = "com.sydedex.android.setgeofence";


    private static final String START_TYPE_START = "START_TYPE_START";
    private static final String START_TYPE_GEOFENCE = "START_TYPE_GEOFENCE";

    private static final String START_ONLY_PASSIVE = "startOnlyPassive";

    private static final String GEOFENCE_LAT = "GEOFENCE_LAT";
    private static final String GEOFENCE_LON = "GEOFENCE_LON";

    /**
     * Time of the last start command. startService skips requests made within 5 s of it. It is
     * reset to 0 on stop, destroy and failure so the next start goes through.
     */
    private static long startedRunning = 0;
    /**
     * Created on the first set-geofence command and kept for the life of this service instance.
     */
    private GeofenceManager geofenceManager;

    /**
     * Set once startForeground has run. onDestroy reads it to decide whether the service must
     * still enter the foreground before leaving it.
     */
    private boolean calledForegroundNotification = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // A service launched with startForegroundService on API 26+ must call startForeground soon
        // after it starts, or the system treats it as a failure. Doing it at creation meets that.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundWithNotification();
        }
    }


    /**
     * A null intent, as a sticky restart delivers, is handled as a start of accurate tracking.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            super.onStartCommand(intent, flags, startId);
            if (intent == null) {
                intent = new Intent(START_INTENT);
            }

            // Only a start command moves the debounce timestamp. An intent with no action makes
            // getAction return null; the NullPointerException from equals is caught below, and the
            // catch resets the timestamp.
            if (intent.getAction().equals(START_INTENT)) {
                startedRunning = new Date().getTime();
            }
            Logger.d("*********[START] " + LocationService.class.getSimpleName() + "*********");
            Logger.d("onStartCommand: " + intent.getAction());

            // Repeated on every command so that each startForegroundService call is matched by a
            // startForeground call. This holds even when the service already exists and onCreate
            // does not run again.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundWithNotification();
            }

            // Processing continues after this stop: the action branch below still runs, and the
            // start helpers repeat this check themselves.
            if (shouldNotMonitor(this)) {
                Logger.d("monitorFromTimestamp is in the future, stopping service");
                stopServiceInternal();
            }

            if (intent.getAction().equals(SET_GEOFENCE_INTENT)) {
                Logger.d("setting geofence");
                if (geofenceManager == null) {
                    geofenceManager = new GeofenceManager(this);
                }
                // A missing extra reads as 0, so a coordinate of exactly 0 on either axis counts
                // as absent. For example, lat 0 with lon 10 sets no geofence.
                double lat = intent.getDoubleExtra(GEOFENCE_LAT, 0);
                double lon = intent.getDoubleExtra(GEOFENCE_LON, 0);
                if (lat != 0 && lon != 0) {
                    updateGeofence(lat, lon);
                }
            } else if (intent.getAction().equals(START_INTENT)) {
                Logger.d("Start Service");
                FirebaseApp.initializeApp(this);
                // Only fine-location permission is checked. Without it the service stops instead
                // of requesting updates.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Logger.d("Does not have location permissions, stopping service");
                    stopServiceInternal();
                } else {
                    boolean startOnlyPassive = intent.getBooleanExtra(START_ONLY_PASSIVE, false);
                    if (!startOnlyPassive) {
                        Logger.d("Start Accurate");

                        callBrainExecutor(new NotificationSignal(NotificationSignal.RESET_ACCURATE_TIMER), this);
                        startLocationAccurateService();
                    } else {
                        callBrainExecutor(new NotificationSignal(NotificationSignal.RESET_PASSIVE_TIMER), this);
                        startLocationPassiveService();
                    }

                    // Below API 26 the passive manager runs alongside either mode. When
                    // startOnlyPassive is set, passive is started twice, but the second start is a
                    // no-op because LocationManager keeps its listening flag; only the Workable is
                    // replaced.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                        Logger.d("Start Passive");
                        startLocationPassiveService();
                    }
                }
            } else if (intent.getAction().equals(STOP_INTENT)) {
                Logger.d("Stop Service");
                stopServiceInternal();
            } else {
                Logger.d("Unknown Intent Action");
            }
        } catch (Exception ex) {
            // Clearing the timestamp lets the next startService call through at once after a
            // failed command, instead of it being debounced.
            startedRunning = 0;
            Logger.e(ex, "onStartCommand Failed");
        } finally {
            Logger.d("*********[END] " + LocationService.class.getSimpleName() + "*********");
        }

        // START_STICKY asks the system to recreate the service after it is killed. The null intent
        // it then delivers is turned into a start above.
        return START_STICKY;
    }

    private void updateGeofence(double lat, double lon) {
        Logger.d("updateGeofence, lat: " + lat + ", lon: " + lon);
        geofenceManager.deleteAndSetGeofence(lat, lon, this);
    }

    public static long readMonitorFromTimestamp(Context context) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored value the current time is returned. shouldNotMonitor then sees a value
        // that is not in the future, and monitoring goes ahead.
        return sharedPreferences.getLong(Constants.KEY_MONITOR_FROM_TIMESTAMP, System.currentTimeMillis());
    }

    public static boolean shouldNotMonitor(Context context) {
        long timestamp = readMonitorFromTimestamp(context);
        Logger.d("monitorFromTimestamp: " + timestamp);
        // Example: a value saved one hour ahead returns true for that hour and false afterwards,
        // so monitoring pauses until then.
        if (timestamp > System.currentTimeMillis()) {
            Logger.d("monitorFromTimestamp is in the future, DO NOT MONITOR");
            return true;
        }
        return false;
    }

    public static void saveMonitorFromTimestamp(Context context, long timestamp) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(Constants.KEY_MONITOR_FROM_TIMESTAMP, timestamp);
        // commit writes synchronously, so a shouldNotMonitor call right after this sees the new
        // value.
        editor.commit();
    }

    private void stopServiceInternal() {
        Logger.d("Stop Service");
        LocationManagerAccurate.stop();

        // Below API 26 only the accurate manager stops. The passive subscription and the service
        // itself keep running.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.d("Cancel Stop Service, (only stop accurate) api:" + Build.VERSION.SDK_INT);
            return;
        }

        LocationManagerPassive.stop();

        stopForeground(true);
        stopSelf();
    }

    private void startLocationAccurateService() {
        // stopService(this) resolves to the static stopService(Context) of this class, not
        // Context.stopService(Intent). So it sends a geofence request and a stop command.
        if (shouldNotMonitor(this)) {
            stopService(this);
            return;
        }

        // Creates the singleton with this service as its context. onChange and start below look it
        // up with null and would do nothing without this call.
        LocationManagerAccurate.getInstance(this);

        LocationService context = this;
        LocationManagerAccurate.onChange(new Workable<LocationSignal>() {
            @Override
            public void work(LocationSignal locationSignal) {
                Logger.d("received event accurate");
                try {
                    // Checked on each update, so saving a future timestamp stops tracking at the
                    // next location received.
                    if (shouldNotMonitor(context)) {
                        stopService(context);
                        return;
                    }
                    callBrainExecutor(locationSignal, context);
                } catch (Exception ex) {
                    Logger.e(ex, "Location Received Event changed");
                }
            }
        });
        LocationManagerAccurate.start();
    }

    private void startLocationPassiveService() {
        if (shouldNotMonitor(this)) {
            stopService(this);
            return;
        }

        // Same order as the accurate path: the instance must exist before onChange and start.
        LocationManagerPassive.getInstance(this);

        LocationService context = this;
        LocationManagerPassive.onChange(new Workable<LocationSignal>() {
            @Override
            public void work(LocationSignal locationSignal) {
                Logger.d("received event passive");
                try {
                    if (shouldNotMonitor(context)) {
                        stopService(context);
                        return;
                    }

                    callBrainExecutor(locationSignal, context);
                } catch (Exception ex) {
                    Logger.e(ex, "Location Received Event changed");
                }
            }
        });
        LocationManagerPassive.start();
    }

    /**
     * Creates the notification channel and moves the service to the foreground with a fixed id,
     * 2732, so repeated calls update the same ongoing notification. NotificationChannel exists
     * only from API 26, and every caller checks for that level first.
     */
    private void startForegroundWithNotification() {
        Logger.d("startForegroundWithNotification");
        String NOTIFICATION_CHANNEL_ID = "com.sydedex.android";
        String channelName = "Milo Mileage Tracking";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        chan.setLightColor(Color.BLACK);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

        Intent resultIntent = getPackageManager()
                .getLaunchIntentForPackage("com.sydedex.android");

        // Tapping the notification opens the app's launch activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT |
                PendingIntent.FLAG_MUTABLE);

        notificationBuilder.setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.milo_notification)
                .setContentTitle("Milo is automatically tracking your drives")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        Logger.d("start foreground");
        startForeground(2732, notification);

        calledForegroundNotification = true;
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            Logger.d("onDestroy");

            // Reset here and again in finally, so the debounce is cleared even if a step below
            // throws.
            startedRunning = 0;

            // On API 26+, a service that never reached the foreground enters it here, before
            // stopForeground below.
            if (!calledForegroundNotification && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundWithNotification();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                stopForeground(true);
            }

            String RESTART_LOCATION_SERVICE = "com.sydedex.android.restartLocationService";
            Intent broadcastIntent = new Intent(RESTART_LOCATION_SERVICE);
            broadcastIntent.setPackage("com.sydedex.android");

            // Only below API 26 is the passive subscription stopped and a restart broadcast sent,
            // limited to this package.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                LocationManagerPassive.stop();
                sendBroadcast(broadcastIntent);
            }
        } catch (Exception ex) {
            Logger.e(ex, "OnDestroy Failed");
        } finally {
            startedRunning = 0;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Before the stop command, a geofence is requested around the last stored location; a stored
     * point of exactly 0,0 counts as no location. The geofence intent is sent ahead of the stop
     * intent.
     */
    public static void stopService(Context context) {
        startedRunning = 0;

        Logger.d("Setting Geofence from last location");
        LocationSignal locationSignal = ExecutorIntentService.readLastLocationSignal(context);
        if (locationSignal != null && (locationSignal.lat != 0 || locationSignal.lon != 0)) {
            Logger.d("Update Geofence: " + locationSignal.lat + "," + locationSignal.lon);
            updateGeofence(context, locationSignal.lat, locationSignal.lon);
        }
        Intent intent = new Intent(context, LocationService.class);
        intent.setPackage("com.sydedex.android");
        intent.setAction(STOP_INTENT);
        startIntentService(context, intent);
    }

    /**
     * startedRunning is set in onStartCommand, not here, so two calls made before the service has
     * handled the first both pass. Example: a start handled at 10,000 ms blocks calls up to 15,000
     * ms, and one at 15,001 ms goes through.
     */
    public static void startService(Context context, boolean startOnlyPassive) {
        long currentTime = new Date().getTime();
        // Debounce: a start within 5,000 ms of the last start command is dropped. Because a stop
        // resets startedRunning to 0, a start right after a stop always goes through.
        if (currentTime - startedRunning > 5000) {
            Intent intent = new Intent(context, LocationService.class);
            intent.setPackage("com.sydedex.android");
            intent.putExtra(START_ONLY_PASSIVE, startOnlyPassive);
            intent.setAction(START_INTENT);
            startIntentService(context, intent);
        } else {
            Logger.d("Location service is already running");
        }
    }

    /**
     * Static sender for the set-geofence command. The private instance overload above carries it
     * out once the command arrives.
     */
    public static void updateGeofence(Context context, double latitude, double longitude) {
        Intent intent = new Intent(context, LocationService.class);
        intent.setPackage("com.sydedex.android");
        intent.putExtra(GEOFENCE_LAT, latitude);
        intent.putExtra(GEOFENCE_LON, longitude);
        intent.setAction(SET_GEOFENCE_INTENT);
        startIntentService(context, intent);
    }

    /**
     * The whole signal, wrapped in a BrainSignalContainer, is serialized with MUtils.getGson and
     * carried as the intent's action string. It uses plain startService even on API 26+.
     */
    public static void callBrainExecutor(SignalBase signal, Context context) {
        Logger.d("sending Intent to executor");
        Intent intent = new Intent(context, ExecutorIntentService.class);
        intent.setPackage("com.sydedex.android");
        String jsonSignal = MUtils.getGson().toJson(new BrainSignalContainer(signal));
        intent.setAction(jsonSignal);
        context.startService(intent);
    }

    /**
     * On API 26+ a started service must be launched through startForegroundService, which obliges
     * LocationService to call startForeground; onCreate and onStartCommand do that.
     */
    public static void startIntentService(Context context, Intent intent) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
