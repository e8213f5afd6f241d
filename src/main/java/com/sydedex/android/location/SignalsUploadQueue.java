/*
 * Wraps a public, mutable list of MiTripSignal objects that starts empty.
 */
package com.sydedex.android.location;

import com.sydedex.android.location.sharedObjects.MiTripSignal;

import java.util.ArrayList;

public class SignalsUploadQueue {
    public ArrayList<MiTripSignal> signals;

    public SignalsUploadQueue() {
        this.signals = new ArrayList<>();
    }
}
