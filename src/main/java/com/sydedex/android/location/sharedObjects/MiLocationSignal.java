/*
 * Pairs coordinates with an address. The first constructor copies lat and lon out of a
 * LocationSignal and keeps the given address reference.
 */
package com.sydedex.android.location.sharedObjects;

import com.sydedex.android.location.brain.signals.LocationSignal;

public class MiLocationSignal {
    public double lat;
    public double lon;
    public MiAddressSignal address;

    public MiLocationSignal(LocationSignal location, MiAddressSignal address) {
        this.address = address;
        this.lat = location.lat;
        this.lon = location.lon;
    }

    public MiLocationSignal() {

    }
}
