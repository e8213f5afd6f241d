/*
 * Marker signal whose only data is the inherited creation time.
 */
package com.sydedex.android.location.brain.signals;

public class StartTripSignal extends SignalBase {
    @Override
    public String toString() {
        return "";
    }
}
