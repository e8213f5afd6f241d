/*
 * Robolectric tests of the trip upload queue. A start and then a stop signal sent through Host
 * leave a finished trip, which the tests find in UploaderIntentService's queue or as a document in
 * the path-keyed map from FirebaseFirestore.getInstance(). The tests check that a signed-in
 * FirebaseAuth user moves the trip out of the queue into a document. With no user, the trip stays
 * queued. A trip queued while an upload is still pending also stays queued.
 */
package com.sydedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.sydedex.android.location.UploaderIntentService;
import com.sydedex.android.location.brain.signals.StartTripSignal;
import com.sydedex.android.location.brain.signals.StopTripSignal;
import com.sydedex.android.location.sharedObjects.MiTripSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UploaderIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Map<String, Object>> documents = FirebaseFirestore.getInstance().getDocuments();

    @Before
    public void noServicesYet() {
        // Drops intents started by earlier tests.
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void finishedTripGoesToTheSignedInUsersDrives() throws Exception {
        FirebaseAuth.getInstance().signIn("user-1");
        Host.send(new StartTripSignal());
        Host.send(new StopTripSignal());

        // With a user signed in before the trip, the queue is empty afterwards and the trip is a
        // document.
        assertEquals(0, UploaderIntentService.readSignalsFromQueue(app).signals.size());
        assertEquals(1, documents.size());
        Map.Entry<String, Map<String, Object>> document = documents.entrySet().iterator().next();
        // 36 characters of hex digits and dashes is the length of a UUID in its standard text
        // form.
        assertTrue(document.getKey().matches("drives/user-1/drives/[0-9a-f-]{36}"));
        // A trip with no fixes between start and stop is stored with 0.0 miles.
        assertEquals(0.0, document.getValue().get("miles"));
        assertEquals("android", document.getValue().get("signalSource"));
        assertTrue(document.getValue().containsKey("origin"));
    }

    @Test
    public void aTripQueuedDuringTheUploadStaysQueued() throws Exception {
        Host.send(new StartTripSignal());
        Host.send(new StopTripSignal());
        // Signing in only after the trip is queued leaves it waiting until the uploader is started
        // by hand below.
        FirebaseAuth.getInstance().signIn("user-1");
        ServiceController<UploaderIntentService> uploader =
                Robolectric.buildService(UploaderIntentService.class).create().startCommand(0, 1);
        // The upload's listener runs on the main looper, so the uploader waits until it is idled.
        for (int i = 0; i < 5000 && documents.isEmpty(); i++) {
            Thread.sleep(2);
        }
        MiTripSignal finished = UploaderIntentService.readSignalsFromQueue(app).signals.get(0);
        // Adds the finished trip to the queue again while the upload's listener has not yet run.
        UploaderIntentService.addSignalToUploadQueue(finished, app);
        // Idles the main looper so the listener runs, until the service has stopped itself with
        // start id 1.
        for (int i = 0; i < 5000 && shadowOf(uploader.get()).getStopSelfId() != 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }

        assertEquals(1, documents.size());
        // Exactly one document was written, and the entry added during the upload is still queued
        // afterwards.
        assertEquals(1, UploaderIntentService.readSignalsFromQueue(app).signals.size());
    }

    @Test
    public void withNoUserTripsStayQueued() throws Exception {
        Host.send(new StartTripSignal());
        Host.send(new StopTripSignal());

        assertEquals(1, UploaderIntentService.readSignalsFromQueue(app).signals.size());
        // With no user signed in, nothing is written and the trip stays queued.
        assertEquals(0, documents.size());
    }
}
