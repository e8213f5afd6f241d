/*
 * Runs trip detection one signal at a time. Each intent carries a BrainSignalContainer JSON;
 * onHandleIntent loads the brain state from SharedPreferences, lets processSignal update it by
 * signal type, saves it, queues any resulting trip signal and starts the uploader. Location fixes
 * drive the state: fast passive fixes start accurate tracking, fast accurate fixes start or extend
 * the drive, and a long enough stationary run or an explicit stop closes it. getDriveSignal
 * filters closed drives by duration and average speed unless forceStart is set. The last fix is
 * saved separately and serves as the start point for manual starts.
 */
package com.sydedex.android.location.brain;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.sydedex.android.location.Constants;
import com.sydedex.android.location.LocationManagerAccurate;
import com.sydedex.android.location.LocationManagerPassive;
import com.sydedex.android.location.LocationService;
import com.sydedex.android.location.MUtils;
import com.sydedex.android.location.UploaderIntentService;
import com.sydedex.android.location.brain.signals.LocationSignal;
import com.sydedex.android.location.brain.signals.NotificationSignal;
import com.sydedex.android.location.brain.signals.StartTripSignal;
import com.sydedex.android.location.brain.signals.StopTripSignal;
import com.sydedex.android.location.sharedObjects.MiAddressSignal;
import com.sydedex.android.location.sharedObjects.MiDriveNotesSignal;
import com.sydedex.android.location.sharedObjects.MiLocationSignal;
import com.sydedex.android.location.sharedObjects.MiTripSignal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ExecutorIntentService extends IntentService {

    private static final String TAG = "ExecutorIntentService";

    public ExecutorIntentService() {
        super(ExecutorIntentService.class.getSimpleName());
        FirebaseApp.initializeApp(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            Logger.d("*********[START] " + ExecutorIntentService.class.getSimpleName() + "*********");

            // The serialized container travels in the intent's action string rather than in
            // extras.
            String signalContainerStr = intent.getAction();


            BrainSignalContainer signalContainer = MUtils.getGson().fromJson(signalContainerStr, BrainSignalContainer.class);

            Logger.d("SignalContainer:");
            Logger.json(signalContainerStr);

            Logger.d("Read brain state");
            BrainState state = readBrainState(this);

            Logger.d("Process signal");
            BrainResult result = processSignal(signalContainer, state);

            Logger.d("Save brain state");
            // The state is saved on every successful run, whether or not a trip signal came out.
            saveBrainState(result.state);

            if (result.signal != null) {
                Logger.d("Save signal");
                UploaderIntentService.addSignalToUploadQueue(result.signal, this);
            }
            Logger.d("Trigger upload if there are any pending signals");
            // Started on every run, so signals left in the queue by earlier runs get another
            // attempt even when this run produced none.
            startService(new Intent(this, UploaderIntentService.class));

        } catch (Exception e) {
            Logger.e(e, "onHandleIntent erorr");
        } finally {
            Logger.d("*********[END] " + ExecutorIntentService.class.getSimpleName() + "*********");
        }
    }

    /**
     * Without a saved fix, an empty LocationSignal with default field values is returned rather
     * than null.
     */
    public static LocationSignal readLastLocationSignal(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String locStr = prefs.getString(Constants.KEY_LAST_SEEN_LOCATION, null);

        if (locStr == null) {
            return new LocationSignal();
        } else {
            return MUtils.getGson().fromJson(locStr, LocationSignal.class);
        }
    }

    /**
     * Builds the upload JSON for the open drive without storing any change: the drive is copied
     * and the copy is closed at its last fix. The filters in getDriveSignal are skipped when
     * isTemp or the stored forceStart is set. Returns null when no drive is open or the signal is
     * filtered out.
     */
    public static String getDriveSignalFromState(Context context, boolean isTemp) {
        Logger.d("Read brain state");
        BrainState state = readBrainState(context);

        Logger.d("Brain State:" + MUtils.getGson().toJson(state));

        if (state.currTrip == null)
            return null;

        // A Gson round trip makes a deep copy, so closing it below leaves state.currTrip
        // untouched.
        String currTripStr = MUtils.getGson().toJson(state.currTrip);
        Drive drive = MUtils.getGson().fromJson(currTripStr, Drive.class);

        drive.closeTripFromLastLocation();

        MiTripSignal signal = getDriveSignal(drive, isTemp || state.forceStart, context);

        Logger.d("signal:" + MUtils.getGson().toJson(signal));
        if (signal == null)
            return null;

        return MUtils.getGson().toJson(signal);
    }

    /**
     * Dispatches on the class name stored in the container; an unknown type leaves the state
     * unchanged and yields no signal. Only a stop signal or an accurate fix that ends a stationary
     * run produces a trip signal.
     */
    private BrainResult processSignal(BrainSignalContainer signalContainer, BrainState state) {
        Logger.d("Signal Type:" + signalContainer.signalType);
        Gson gson = MUtils.getGson();
        MiTripSignal signalToSend = null;

        if (signalContainer.signalType.equals(StartTripSignal.class.getName())) {
            // A manual start reuses the last saved fix as the start point but stamps it with the
            // current time, so the drive's duration counts from this signal.
            LocationSignal locationSignal = readLastLocationSignal(this);
            locationSignal.time = new Date();
            startOrAddLocationToTrip(state, locationSignal);
            // forceStart lifts the duration and speed filters in getDriveSignal and selects the
            // force-start stationary timeout.
            state.forceStart = true;
        } else if (signalContainer.signalType.equals(StopTripSignal.class.getName())) {
            signalToSend = stopTripAndListeningToLocations(state);
        } else if (signalContainer.signalType.equals(NotificationSignal.class.getName())) {
            NotificationSignal notificationSignal = gson.fromJson(signalContainer.data, NotificationSignal.class);
            Logger.d("Received Notification Signal: " + notificationSignal.message);
            // RESET_PASSIVE_TIMER restarts the passive clock from now; RESET_ACCURATE_TIMER clears
            // the drive-end and stationary clocks, which postpones the stop checks for accurate
            // fixes.
            if (NotificationSignal.RESET_PASSIVE_TIMER.equals(notificationSignal.message)) {
                state.timeSinceStartedPassive = new Date();
            } else if (NotificationSignal.RESET_ACCURATE_TIMER.equals(notificationSignal.message)) {
                state.timeSinceDriveEnded = null;
                state.lastStaticLocation = null;
            }
        } else if (signalContainer.signalType.equals(LocationSignal.class.getName())) {

            LocationSignal locationSignal = gson.fromJson(signalContainer.data, LocationSignal.class);

            Logger.d("Location manager:" + locationSignal.locManager);

            // Android 10 (API 29) and later use their own timeout for stopping location tracking.
            long maxTimeout = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    ? Constants.TIME_IN_MILLISECONDS_TO_STOP_LISTENING
                    : Constants.TIME_IN_MILLISECONDS_TO_STOP_LISTENING_ANDROID_10;

            // A fix from neither manager changes no state and is only saved as the last fix below.
            if (locationSignal.locManager.equals(LocationManagerPassive.TAG)) {

                Logger.d("Got Passive Location: " + locationSignal.toString());

                // A fast passive fix switches to accurate tracking and clears the passive clock.
                if (locationSignal.speed > Constants.MINIMUM_SPEED_TO_STOP_TRIP) {
                    Logger.d("Location speed is fast enough, start accurate");
                    LocationService.startService(this,false);
                    state.timeSinceStartedPassive = null;
                } else if (state.currTrip != null) {

                    // While a drive is open and passive fixes are slow, the first one starts the
                    // passive clock and a later one past maxTimeout stops the location service;
                    // with the clock set at t0, a fix at t0 + maxTimeout + 1 ms stops it.
                    if (state.timeSinceStartedPassive == null) {
                        state.timeSinceStartedPassive = new Date();
                    } else {
                        long timeSinceStarted = new Date().getTime() - state.timeSinceStartedPassive.getTime();
                        Logger.d("time since started passive: " + timeSinceStarted);


                        if (timeSinceStarted > maxTimeout) {
                            Logger.d("stop passive");
                            LocationService.stopService(this);
                        }
                    }
                } else {
                    // With no open drive the passive clock stays cleared.
                    state.timeSinceStartedPassive = null;
                }
            } else if (locationSignal.locManager.equals(LocationManagerAccurate.TAG)) {

                Logger.d("Got GPS Location: " + locationSignal.toString());

                if (state.timeSinceDriveEnded != null) {
                    Logger.d("time since drive ended: " + (new Date().getTime() - state.timeSinceDriveEnded.getTime()));
                }

                // In this branch GPS stops only when no drive is open and the last drive ended
                // more than maxTimeout ago; clearing timeSinceDriveEnded keeps the check from
                // repeating.
                if (state.currTrip == null && state.timeSinceDriveEnded != null &&
                        new Date().getTime() - state.timeSinceDriveEnded.getTime() > maxTimeout) {
                    Logger.d("Stop listening to GPS locations");
                    state.timeSinceDriveEnded = null;
                    LocationService.stopService(this);
                } else {
                    // A slow fix never adds a route point; it only advances the clocks that end
                    // the drive.
                    if (locationSignal.speed < Constants.MINIMUM_SPEED_TO_STOP_TRIP) {
                        Logger.d("Location speed is smaller than 1.8");
                        // The drive-end time is set once, at the first slow fix of an open drive,
                        // and kept through later slow fixes.
                        if (state.currTrip != null && state.timeSinceDriveEnded == null) {
                            Logger.d("Setting up timeSinceDriveEnded");
                            state.timeSinceDriveEnded = new Date();
                        }
                        // lastStaticLocation marks the start of the current stationary run; a fast
                        // fix clears it through startOrAddLocationToTrip, so the run must be
                        // unbroken.
                        if (state.lastStaticLocation == null) {
                            state.lastStaticLocation = new Date();
                            Logger.d("lastStaticLocation was null, setting to date: " + state.lastStaticLocation.getTime());
                        } else {

                            Date staticEndTime = new Date();
                            long delta = staticEndTime.getTime() - state.lastStaticLocation.getTime();
                            Logger.d("lastStaticLocation is: " + state.lastStaticLocation.getTime() + " Current Time:" + staticEndTime.getTime() +
                                    ", Delta:" + delta);

                            long maxStaticDuration = Constants.TIME_IN_MILLISECONDS_TO_STOP_LISTENING;
                            if (state.forceStart) {
                                maxStaticDuration = Constants.TIME_IN_MILLISECONDS_TO_STOP_LISTENING_FORCE_START;
                            }
                            // Example: the run started at t0 and this fix arrives at t0 +
                            // maxStaticDuration + 1 ms, so the drive is closed and its signal
                            // returned for upload.
                            if (staticEndTime.getTime() - state.lastStaticLocation.getTime() > maxStaticDuration) {
                                signalToSend = stopTripAndListeningToLocations(state);
                            }
                        }
                    } else {
                        Logger.d("Location speed is faster than 1.8");
                        // With no open drive, the previous saved fix becomes the start and this
                        // fix the first route point, so the distance covers the segment between
                        // them; if no fix was saved, the start is an empty LocationSignal.
                        if (state.currTrip == null) {
                            startOrAddLocationToTrip(state, readLastLocationSignal(this));
                        }
                        startOrAddLocationToTrip(state, locationSignal);
                    }
                }
            }
            // Saved only after processing, so readLastLocationSignal above still returns the
            // previous fix.
            saveLastLocationSignal(locationSignal);
        }

        return new BrainResult(state, signalToSend);
    }

    /**
     * Closes and clears the open drive and returns its filtered signal, or null when there is none
     * or it was filtered out. The drive-end clock is set to now even without a drive, which starts
     * the countdown for stopping GPS. The stationary clock and forceStart are reset for the next
     * drive.
     */
    private MiTripSignal stopTripAndListeningToLocations(BrainState state) {
        Logger.d("stopTripAndListeningToLocations");

        MiTripSignal result = null;

        if (state.currTrip != null) {
            state.currTrip.closeTripFromLastLocation();
            result = getDriveSignal(state.currTrip, state.forceStart, this);
            state.currTrip = null;
        } else
            Logger.w("Current trip is null while listening to GPS locations");

        state.timeSinceDriveEnded = new Date();

        state.lastStaticLocation = null;
        state.forceStart = false;

        return result;
    }

    /**
     * Every call clears both stop clocks, so recorded motion restarts the stationary and drive-end
     * countdowns.
     */
    private void startOrAddLocationToTrip(BrainState state, LocationSignal locationSignal) {
        Logger.d("locationSignal: " + MUtils.getGson().toJson(locationSignal));
        state.lastStaticLocation = null;
        state.timeSinceDriveEnded = null;

        if (state.currTrip == null) {
            Logger.d("Starting Trip!!!");
            state.currTrip = Drive.createDriveFrom(locationSignal);
        } else {
            Logger.d("");
            state.currTrip.addRouteLocationPoint(locationSignal);
            Logger.d("Trip status: " + state.currTrip.toString());
        }
    }

    private void saveLastLocationSignal(LocationSignal locationSignal) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        String locStr = MUtils.getGson().toJson(locationSignal);
        editor.putString(Constants.KEY_LAST_SEEN_LOCATION, locStr);

        editor.commit();
    }

    /**
     * A first run starts with timeSinceDriveEnded set to now, so accurate tracking with no drive
     * stops once maxTimeout has passed.
     */
    private static BrainState readBrainState(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String stateStr = prefs.getString(Constants.KEY_BRAIN_STATE, null);

        if (stateStr == null) {
            BrainState state = new BrainState();
            state.timeSinceDriveEnded = new Date();
            return state;
        } else {
            return MUtils.getGson().fromJson(stateStr, BrainState.class);
        }
    }

    private void saveBrainState(BrainState state) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        String stateStr = MUtils.getGson().toJson(state);
        editor.putString(Constants.KEY_BRAIN_STATE, stateStr);

        editor.commit();
    }

    /**
     * When forceStart is false, a drive must last at least MIN_TRIP_TIME_IN_SECONDS and average
     * strictly between MIN_SPEED_FOR_TRIP and MAX_SPEED_FOR_TRIP metres per second.
     */
    private static MiTripSignal getDriveSignal(final Drive drive, boolean forceStart, Context context) {
        Logger.d("drive.endDate: " + drive.endDate + "drive.startDate:" + drive.startDate);
        if (drive.endDate == null || drive.startDate == null)
            return null;

        long durationInMillis = drive.endDate.getTime() - drive.startDate.getTime();
        // Long division truncates before the value becomes a double: 59999 ms gives 59.0 seconds.
        double durationInSeconds = (durationInMillis / 1000);

        if (!forceStart && durationInSeconds < Constants.MIN_TRIP_TIME_IN_SECONDS) {
            Logger.d("Trip is too short:" + durationInSeconds);
            Logger.d("signal is nil, was filtered due to short duration");
            return null;
        }

        // For a forced drive of zero whole seconds this is infinite or NaN; the speed filter is
        // skipped for forced drives, so such a drive still yields a signal.
        double averageSpeed = drive.distanceInMeters / durationInSeconds;

        Logger.d("DistanceInMeters From aggregated calculation: " + drive.distanceInMeters);
        Logger.d(String.format("Signal is calculated from avarage speed: %s, distance: %s, durationInSeconds:%s",
                averageSpeed, drive.distanceInMeters, durationInSeconds));

        // The negated comparisons also reject NaN. Example: 5000 m over 600 s averages about 8.33
        // m/s and passes only if that lies strictly inside both limits.
        if (!forceStart && (!(averageSpeed > Constants.MIN_SPEED_FOR_TRIP) || !(averageSpeed < Constants.MAX_SPEED_FOR_TRIP))) {
            Logger.d("signal is nil, was filtered due to average speed");
            return null;
        }

        Logger.d("Returning siganl");

        double distanceInMiles = MUtils.metersToMiles(drive.distanceInMeters);


        // hashId is a new random UUID on each call, so two calls for the same drive give different
        // ids.
        return new MiTripSignal(
                new MiLocationSignal(drive.startLocation, getAddressFromLocation(drive.startLocation, context)), // startLocation
                new MiLocationSignal(drive.endLocation, getAddressFromLocation(drive.endLocation, context)), // endLocation
                getRoutePointsFromDrive(drive), // routePoints
                new MiDriveNotesSignal(), // driveNotes,
                UUID.randomUUID().toString(), // hashId
                -1, // id
                drive.endDate, // endTime
                distanceInMiles,
                drive.startDate, // start time,
                "0"

        );
    }

    /**
     * Uses at most one geocoder result. On no result (null or empty) or an IOException the fields
     * stay unset.
     */
    private static MiAddressSignal getAddressFromLocation(LocationSignal locationSignal, Context context) {
        MiAddressSignal addressSignal = new MiAddressSignal();

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocation(locationSignal.lat, locationSignal.lon, 1);
            if (addresses == null || addresses.size() == 0)
                return addressSignal;

            addressSignal.city = addresses.get(0).getLocality();
            addressSignal.zip = addresses.get(0).getPostalCode();
            addressSignal.country = addresses.get(0).getCountryName();
            addressSignal.countryCode = addresses.get(0).getCountryCode();
            // The name prefers the street name and falls back to the first address line.
            addressSignal.name = addresses.get(0).getThoroughfare() != null ? addresses.get(0).getThoroughfare() : addresses.get(0).getAddressLine(0);
            // areasOfInterest stays unset when there is no feature name.
            if (addresses.get(0).getFeatureName() != null) {
                addressSignal.areasOfInterest = new ArrayList<>();
                addressSignal.areasOfInterest.add(addresses.get(0).getFeatureName());
            }
            addressSignal.state = addresses.get(0).getAdminArea();
            addressSignal.neighborhood = addresses.get(0).getSubLocality();
            addressSignal.county = addresses.get(0).getSubAdminArea();
            addressSignal.street = addresses.get(0).getAddressLine(0);

        } catch (IOException e) {
            Logger.e("failed to get address: ", e);
        }
        return addressSignal;
    }

    /**
     * Copies only latitude and longitude of each route point; the start fix is not among them,
     * since createDriveFrom does not add it to routePoints.
     */
    private static ArrayList<MiLocationSignal> getRoutePointsFromDrive(Drive drive) {
        ArrayList<MiLocationSignal> routePoints = new ArrayList<MiLocationSignal>();
        for (LocationSignal locationSignal : drive.routePoints) {
            MiLocationSignal miLocationSignal = new MiLocationSignal();
            miLocationSignal.lat = locationSignal.lat;
            miLocationSignal.lon = locationSignal.lon;
            routePoints.add(miLocationSignal);
        }
        return routePoints;
    }
}
