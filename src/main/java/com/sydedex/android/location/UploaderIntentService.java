/*
 * Keeps trip signals waiting for upload as one Gson JSON queue in the default SharedPreferences
 * and pushes them to Firestore. Producers append through addSignalToUploadQueue, which reads,
 * appends and rewrites the whole queue. onHandleIntent works on a snapshot: it uploads the head
 * signal, blocks until Firestore answers or a minute passes, drops the head whatever the outcome,
 * and repeats. Afterwards it rereads the stored queue and removes only as many head entries as it
 * consumed. The append and that final rewrite lock the same class object, so they cannot
 * interleave.
 */
package com.sydedex.android.location;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.orhanobut.logger.Logger;
import com.sydedex.android.location.sharedObjects.MiTripSignal;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Drains the persisted signal queue to Firestore, one signal at a time from the head, then drops
 * the uploaded signals from the stored queue.
 */
public class UploaderIntentService extends IntentService {
    private static final String TAG = "UploaderIntentService";

    public UploaderIntentService() {
        super(UploaderIntentService.class.getSimpleName());
        FirebaseApp.initializeApp(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Logger.d("*********[START] " + UploaderIntentService.class.getSimpleName() + "*********");


            final FirebaseFirestore firestore = FirebaseFirestore.getInstance();



            SignalsUploadQueue queue = UploaderIntentService.readSignalsFromQueue(this);
            // Snapshot size, kept so the consumed count can be derived at the end even if the
            // stored queue has grown meanwhile.
            int queuedSignals = queue.signals.size();

            Logger.d("Iterate over " + queue.signals.size() + " signals");

            // Bounds the loop to twice the snapshot size, because the signed-out branch continues
            // without removing the head and would otherwise spin forever; with 3 signals and no
            // user the loop gives up after 6 passes and removes nothing.
            int maxRetries = queue.signals.size() * 2;
            while (queue.signals.size() > 0 && maxRetries > 0) {

                maxRetries--;
                final MiTripSignal signal = queue.signals.get(0);
                final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                if (user == null) {
                    Logger.w("User is not signed in and trying to upload signal");
                    continue;
                }

                Logger.d("Uploading Signal for user:" + user.getUid());
                Logger.d(MUtils.getGson().toJson(signal));

                // The Task listeners run on the main thread while onHandleIntent runs on the
                // service's worker thread, so this thread can wait for one answer per signal
                // without blocking the callbacks.
                final CountDownLatch uploadLatch = new CountDownLatch(1);

                // Each upload writes a new document with a random id under drives/<uid>/drives, so
                // uploading the same signal twice yields two documents.
                firestore.collection("drives")
                        .document(user.getUid())
                        .collection("drives")
                        .document(UUID.randomUUID().toString())
                        .set(signal)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            public void onSuccess(Void result) {
                                Logger.d("Signal was removed successfully");
                                uploadLatch.countDown();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Logger.e(e, "Failed to upload signal");
                                uploadLatch.countDown();
                            }
                        });

                if (!uploadLatch.await(1, TimeUnit.MINUTES))
                    Logger.e("Upload request failed with timeout");

                Logger.d("Removing signal");
                // The head is dropped after success, failure or a timed-out await alike.
                queue.signals.remove(0);
            }

            Logger.d("Saving queue");

            // Signals queued meanwhile were appended to the stored queue, so it is read again and
            // only the consumed head is removed.
            synchronized (UploaderIntentService.class) {
                SignalsUploadQueue storedQueue = UploaderIntentService.readSignalsFromQueue(this);
                // Example: the snapshot held 5 signals and 2 were left when the retry bound ran
                // out, so the first 3 stored entries are cleared; entries appended after the
                // snapshot sit behind them and survive.
                storedQueue.signals.subList(0, queuedSignals - queue.signals.size()).clear();
                UploaderIntentService.overwriteSignalToUploadQueue(storedQueue, this);
            }
            Logger.d("Queue was saved successfully");

        } catch (Exception e) {
            Logger.e(e, "On handle intent error");

        } finally {
            Logger.d("*********[END] " + UploaderIntentService.class.getSimpleName() + "*********");
        }
    }

    public static void overwriteSignalToUploadQueue(SignalsUploadQueue queue, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();

        Logger.d("Saving the queue with " + queue.signals.size() + " signals.");

        String signalsStr = MUtils.getGson().toJson(queue);
        editor.putString(Constants.KEY_BRAIN_SIGNALS_TO_UPLOAD, signalsStr);

        // commit writes synchronously, so a read that follows sees the new queue.
        editor.commit();
    }

    /**
     * Static synchronized locks UploaderIntentService.class, the same monitor as the block in
     * onHandleIntent, so this read-append-write cannot run between that block's reread and
     * rewrite.
     */
    public static synchronized void addSignalToUploadQueue(MiTripSignal signal, Context context) {
        Logger.d("Read pending signals from queue");

        SignalsUploadQueue queue = UploaderIntentService.readSignalsFromQueue(context);

        Logger.d("Read queue, there are " + queue.signals.size() + " signals in the queue.");
        Logger.d("Adding signal to the queue");

        queue.signals.add(signal);

        UploaderIntentService.overwriteSignalToUploadQueue(queue, context);
    }

    /**
     * A missing key yields a new empty queue; otherwise the stored JSON is parsed into a fresh
     * object, and changes to it persist only through overwriteSignalToUploadQueue.
     */
    public static SignalsUploadQueue readSignalsFromQueue(Context context) {
        Logger.d("Reading the queue");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String signalsToUploadStr = prefs.getString(Constants.KEY_BRAIN_SIGNALS_TO_UPLOAD, null);

        if (signalsToUploadStr == null) {
            Logger.d("Json is null creating a new queue");
            return new SignalsUploadQueue();
        } else {
            Logger.d("Returning the queue");
            return MUtils.getGson().fromJson(signalsToUploadStr, SignalsUploadQueue.class);
        }
    }
}
