/*
 * Base signal type that records its creation time in epoch milliseconds when constructed.
 */
package com.sydedex.android.location.brain.signals;

public class SignalBase {

    public long timeCreated;

    public SignalBase() {
        timeCreated = System.currentTimeMillis();
    }
}
