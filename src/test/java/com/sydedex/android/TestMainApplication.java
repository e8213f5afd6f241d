package com.sydedex.android;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.GeofencingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.orhanobut.logger.Logger;
import com.sydedex.android.location.LocationManagerAccurate;
import com.sydedex.android.location.LocationManagerPassive;
import com.sydedex.android.location.LocationService;

import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric, which runs every test in one process: each test starts as a
 * new process on a new device, with the statics of the last one cleared, and with nativeLibraryDir
 * set, as Android sets it when it installs the app and SoLoader reads it.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(LocationService.class, "startedRunning", 0L);
        ReflectionHelpers.setStaticField(LocationManagerAccurate.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationManagerPassive.class, "instance", null);
        Logger.clearLogAdapters();
        ActivityRecognitionClient.subscriptions().clear();
        GeofencingClient.registeredGeofences().clear();
        FirebaseAuth.getInstance().signOut();
        FirebaseFirestore.getInstance().getDocuments().clear();
        Host.reset();
        getApplicationInfo().nativeLibraryDir = getDir("lib", MODE_PRIVATE).getAbsolutePath();
        super.onCreate();
    }
}
