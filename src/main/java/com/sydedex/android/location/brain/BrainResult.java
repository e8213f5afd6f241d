/*
 * Pairs the brain state after one signal is processed with the trip signal to upload, which may be
 * null.
 */
package com.sydedex.android.location.brain;

import com.sydedex.android.location.sharedObjects.MiTripSignal;

public class BrainResult {

    public BrainState state;
    public MiTripSignal signal;

    public BrainResult(BrainState state, MiTripSignal signal) {
        this.state = state;
        this.signal = signal;
    }
}
