/*
 * Drives the trip-detection executor through Host.send with crafted location, start and stop
 * signals. It checks three things: the BrainState the executor keeps as JSON in default shared
 * preferences, the trips it queues for upload, and the LocationService intents it starts. Every
 * fix sits on longitude -74, so distance comes only from latitude, about 1.11 km per 0.01°. The
 * helpers read and overwrite the saved state between sends, which lets a test backdate timestamps
 * instead of waiting. This relies on the executor reading that state back on the next signal.
 */
package com.sydedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.preference.PreferenceManager;

import com.sydedex.android.location.Constants;
import com.sydedex.android.location.LocationManagerAccurate;
import com.sydedex.android.location.LocationManagerPassive;
import com.sydedex.android.location.MUtils;
import com.sydedex.android.location.UploaderIntentService;
import com.sydedex.android.location.brain.BrainState;
import com.sydedex.android.location.brain.ExecutorIntentService;
import com.sydedex.android.location.brain.signals.LocationSignal;
import com.sydedex.android.location.brain.signals.StartTripSignal;
import com.sydedex.android.location.brain.signals.StopTripSignal;
import com.sydedex.android.location.sharedObjects.MiTripSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The shadow replaces Geocoder lookups in every test here, so addresses are fixed and need no
 * network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExecutorIntentServiceTest.AddressGeocoder.class)
public class ExecutorIntentServiceTest {
    /**
     * Fix times count from this fixed epoch millisecond; with MINUTE at 60,000 ms, T0 + 2 * MINUTE
     * is two minutes later.
     */
    private static final long T0 = 1_700_000_000_000L;
    private static final long MINUTE = 60_000;
    /**
     * The manager tag tells the executor which location manager produced a fix; the last test
     * shows passive fixes being treated differently.
     */
    private static final String ACCURATE = LocationManagerAccurate.TAG;
    private static final String PASSIVE = LocationManagerPassive.TAG;

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's geocoder: every point is on one street, but the sea at (0, 0) matches nothing. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Only the exact point (0, 0) misses, which is how the test with no fixes at all gets
            // trip ends the geocoder cannot match.
            if (latitude == 0 && longitude == 0) {
                return null;
            }
            Address address = new Address(Locale.US);
            address.setLocality("Hoboken");
            address.setThoroughfare("Washington St");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void noServicesYet() {
        // MainApplication.onCreate queues a LocationService start in each test; clearing it keeps
        // that start out of the intents the first Host.send runs and returns.
        shadowOf(app).clearStartedServices();
    }

    /**
     * Only latitude, speed in m/s and time vary between fixes.
     */
    private static LocationSignal fix(String manager, double lat, float speed, long time) {
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(-74);
        location.setSpeed(speed);
        location.setTime(time);
        return new LocationSignal(location, manager);
    }

    /**
     * Gson returns null here when no state has been saved yet.
     */
    private BrainState state() {
        String json = PreferenceManager.getDefaultSharedPreferences(app).getString(Constants.KEY_BRAIN_STATE, null);
        return MUtils.getGson().fromJson(json, BrainState.class);
    }

    /**
     * commit() writes synchronously, so the change is stored before the next send reads it.
     */
    private void save(BrainState state) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Constants.KEY_BRAIN_STATE, MUtils.getGson().toJson(state)).commit();
    }

    private List<MiTripSignal> queued() {
        return UploaderIntentService.readSignalsFromQueue(app).signals;
    }

    /**
     * Matches by action so the check does not depend on where in the run order the intent falls.
     */
    private static boolean hasAction(List<Intent> intents, String action) {
        for (Intent intent : intents) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void fastFixesMakeATripThatIsQueuedWhenItStops() throws Exception {
        // A still fix followed by two at 15 m/s a minute apart: 0.02° of latitude is about 2,224
        // m, hence the > 2200 check below.
        Host.send(fix(ACCURATE, 40.00, 0, T0));
        Host.send(fix(ACCURATE, 40.01, 15, T0 + MINUTE));
        List<Intent> ran = Host.send(fix(ACCURATE, 40.02, 15, T0 + 2 * MINUTE));
        // The second intent run is UploaderIntentService, started while the executor handled this
        // fix.
        assertEquals(UploaderIntentService.class.getName(), ran.get(1).getComponent().getClassName());
        BrainState state = state();
        assertEquals(40.00, state.currTrip.startLocation.lat, 0);
        assertTrue(state.currTrip.distanceInMeters > 2200);
        // The newest fix is also stored apart from the trip state.
        assertEquals(40.02, ExecutorIntentService.readLastLocationSignal(app).lat, 0);

        // Stopping clears currTrip and turns it into one queued trip whose ends, times and route
        // come from the three fixes.
        Host.send(new StopTripSignal());
        assertNull(state().currTrip);
        assertEquals(1, queued().size());
        MiTripSignal trip = queued().get(0);
        assertEquals(40.00, trip.origin.lat, 0);
        assertEquals(40.02, trip.dest.lat, 0);
        assertEquals("Hoboken", trip.origin.address.city);
        assertEquals("Washington St", trip.dest.address.name);
        // Miles are meters divided by 1609, so about 2,224 m gives about 1.38 miles.
        assertEquals(state.currTrip.distanceInMeters / 1609, trip.miles, 1e-9);
        assertEquals(state.currTrip.routePoints.size(), trip.routeLocations.size());
        assertEquals(T0, trip.startTime.getTime());
        assertEquals(T0 + 2 * MINUTE, trip.endTime.getTime());
    }

    @Test
    public void aTripWhoseEndsTheGeocoderCannotMatchIsStillQueued() throws Exception {
        // A forced start with no fixes still produces a trip to stop.
        Host.send(new StartTripSignal());
        Host.send(new StopTripSignal());
        assertNull(state().currTrip);
        assertEquals(1, queued().size());
        // An unmatched end leaves the address fields blank rather than dropping the trip.
        assertEquals("", queued().get(0).origin.address.city);
    }

    @Test
    public void shortAndSlowTripsAreDroppedButAForcedTripIsKept() throws Exception {
        Host.send(fix(ACCURATE, 40.00, 0, T0));
        // This fix comes only 30 s after the first, and the stop discards the trip as too short.
        Host.send(fix(ACCURATE, 40.01, 15, T0 + MINUTE / 2));
        Host.send(new StopTripSignal());
        assertEquals("too short", 0, queued().size());

        // A fix three minutes in, but only 0.0001° (about 11 m) further on; the stop discards this
        // trip as too slow.
        Host.send(fix(ACCURATE, 40.0101, 15, T0 + 3 * MINUTE));
        Host.send(new StopTripSignal());
        assertEquals("too slow", 0, queued().size());

        // StartTripSignal sets forceStart, and the trip it begins is queued on stop whatever its
        // length or speed; the stop also clears the flag.
        Host.send(new StartTripSignal());
        assertTrue(state().forceStart);
        Host.send(new StopTripSignal());
        assertEquals("forced", 1, queued().size());
        assertFalse(state().forceStart);
    }

    @Test
    public void slowFixesEndTheTripOnceStaticPastFourMinutesOrAnHourWhenForced() throws Exception {
        Host.send(fix(ACCURATE, 40.00, 0, T0));
        Host.send(fix(ACCURATE, 40.01, 15, T0 + MINUTE));
        BrainState state = state();
        // Backdates the static time by five minutes of wall-clock time, past the four-minute limit
        // in the test name; with forceStart set the limit becomes an hour, so the slow fix that
        // follows keeps the trip.
        state.lastStaticLocation = new Date(System.currentTimeMillis() - 5 * MINUTE);
        state.forceStart = true;
        save(state);
        Host.send(fix(ACCURATE, 40.01, 0, T0 + 2 * MINUTE));
        assertNotNull(state().currTrip);

        state = state();
        // Once forceStart is cleared, the same five-minute static span ends the trip on the next
        // slow fix and queues it.
        state.forceStart = false;
        save(state);
        Host.send(fix(ACCURATE, 40.01, 0, T0 + 3 * MINUTE));
        assertNull(state().currTrip);
        assertEquals(1, queued().size());
    }

    @Test
    public void fastPassiveFixStartsAccurateTrackingAndTimeoutsStopTheService() throws Exception {
        // A 5 m/s passive fix starts LocationService in accurate mode; the default of true makes a
        // missing extra fail the check.
        List<Intent> ran = Host.send(fix(PASSIVE, 40.00, 5, T0));
        assertEquals("com.sydedex.android.startservice", ran.get(1).getAction());
        assertFalse(ran.get(1).getBooleanExtra("startOnlyPassive", true));

        Host.send(fix(ACCURATE, 40.01, 15, T0 + MINUTE));
        BrainState state = state();
        // Eight days in minutes (8 × 24 × 60) puts the passive start far in the past, so a slow
        // passive fix now asks LocationService to stop.
        state.timeSinceStartedPassive = new Date(System.currentTimeMillis() - 8 * 24 * 60 * MINUTE);
        save(state);
        assertTrue(hasAction(Host.send(fix(PASSIVE, 40.01, 0, T0 + 2 * MINUTE)), "com.sydedex.android.stopservice"));

        Host.send(new StopTripSignal());
        state = state();
        // After the trip ends, backdating the drive-end time the same way makes a slow accurate
        // fix stop the service, and the executor then clears that timestamp.
        state.timeSinceDriveEnded = new Date(System.currentTimeMillis() - 8 * 24 * 60 * MINUTE);
        save(state);
        assertTrue(hasAction(Host.send(fix(ACCURATE, 40.01, 0, T0 + 3 * MINUTE)), "com.sydedex.android.stopservice"));
        assertNull(state().timeSinceDriveEnded);
    }
}
