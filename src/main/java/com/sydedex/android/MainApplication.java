/*
 * Hosts the React Native runtime and, unless monitoring is switched off, starts LocationService
 * and subscribes to activity transitions whose broadcasts go to ActivityRecognitionReceiver.
 * onCreate runs its steps in order: native library loading, logger setup, the monitoring check,
 * then service start and subscription. A static helper also posts a single local notification on a
 * fixed channel.
 */
package com.sydedex.android;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.microsoft.codepush.react.CodePush;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.sydedex.android.location.LocationService;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private static final String TAG = "MainApplication";
    private static final int ACTIVITY_RECOGNITION_INTENT_ID = 1989;

    /**
     * Supplies React Native with its packages and JS bundle; getReactNativeHost returns this one
     * instance for the life of the application.
     */
    private final ReactNativeHost mReactNativeHost =
        new ReactNativeHost(this) {
            @Override
            public boolean getUseDeveloperSupport() {
                // Developer support is hard-wired off, so no dev menu or packager connection is
                // offered.
                return false;
            }

            @Override
            protected List<ReactPackage> getPackages() {
                @SuppressWarnings("UnnecessaryLocalVariable")
                List<ReactPackage> packages = new PackageList(this).getPackages();
                packages.add(new TripManagerPackage());
                packages.add(new RNGestureHandlerPackage());
                return packages;
            }

            @Override
            protected String getJSMainModuleName() {
                return "index";
            }

            @Override
            protected String getJSBundleFile() {
                // The bundle path comes from CodePush, which can point at a downloaded update
                // instead of the bundled one.
                return CodePush.getJSBundleFile();
            }
        };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // SoLoader is initialised before anything that loads React Native native libraries.
        SoLoader.init(this, false);
        initLogger();
        Logger.d("started the application");

        // When monitoring is off, onCreate stops here with no service start and no
        // activity-recognition subscription, though the logger is already set up.
        if (LocationService.shouldNotMonitor(this)) {
            return;
        }

        // The service is started with false here; ActivityRecognitionReceiver later starts it with
        // true for non-vehicle transitions.
        LocationService.startService(this, false);
        registerActivityIntent();
    }

    /**
     * Builds and posts a notification with the given title and message. notify always uses id 1,
     * so each call replaces the notification shown before.
     */
    public static void LocalNotification(Context context, String title, String message) {
        String CHANNEL_ID = "milo-local-notification";

        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.milo)
                .setContentTitle(title)
                .setContentText(message)
                .build();

        NotificationChannel notificationChannel = new NotificationChannel(
                CHANNEL_ID,
                "Milo",
                NotificationManager.IMPORTANCE_HIGH);

        // Register the channel with the system; you can't change the importance or other notification behaviors after this
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every call; creating an ID that already exists keeps the
        // settings it was first registered with.
        notificationManager.createNotificationChannel(notificationChannel);
        notificationManager.notify(1, notification);
    }

    private PendingIntent subscribeForActivityRecognition(Context context) {
        Intent intent = new Intent(context, ActivityRecognitionReceiver.class);
        intent.setAction(ActivityRecognitionReceiver.INTENT_ACTION);
        // Request code 0 and FLAG_UPDATE_CURRENT make repeated calls resolve to the same
        // PendingIntent, refreshing its extras. FLAG_MUTABLE lets Play services add the transition
        // result to the intent, which the receiver reads with
        // ActivityTransitionResult.extractResult.
        return PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Subscribes to six transitions: entering and leaving IN_VEHICLE, and entering ON_FOOT,
     * RUNNING, STILL and WALKING. Exits from the non-vehicle activities are not requested, so they
     * never reach the receiver.
     */
    private void registerActivityIntent() {
        List<ActivityTransition> transitions = new ArrayList<>();

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.ON_FOOT)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.RUNNING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());

        // Create the request
        ActivityTransitionRequest request = new ActivityTransitionRequest(transitions);

        // Set the callback
        Task<Void> task = ActivityRecognition.getClient(this)
                .requestActivityTransitionUpdates(request, subscribeForActivityRecognition(this));
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                Logger.d("Successfully subscribed to activity recognition events");
            }
        });

        // Failure is only logged, without the exception or a retry. This private method is called
        // only from onCreate, so the app keeps running without transition broadcasts.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.d("Failed to subscribe to activity recognition events");
            }
        });
    }

    private void initLogger() {
        // Disk and logcat adapters are added only when WRITE_EXTERNAL_STORAGE is already granted
        // at startup; otherwise this method adds no adapter at all.
        boolean hasPermission = (ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (hasPermission) {
            Logger.addLogAdapter(new DiskLogAdapter());
            Logger.addLogAdapter(new AndroidLogAdapter());
        }
    }

}
