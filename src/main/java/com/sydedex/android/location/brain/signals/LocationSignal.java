/*
 * Captures one Android location fix (coordinates, speed and fix time) together with the provider
 * name passed in, and inherits a creation timestamp from SignalBase.
 */
package com.sydedex.android.location.brain.signals;

import android.location.Location;

import java.util.Date;

public class LocationSignal extends SignalBase {

    public double lat;
    public double lon;
    public float speed;
    public String locManager;
    public Date time;

    public LocationSignal(Location newLoc, String manager) {
        this.lat = newLoc.getLatitude();
        this.lon = newLoc.getLongitude();
        this.speed = newLoc.getSpeed();
        this.locManager = manager;
        // Location.getTime is epoch milliseconds, so this keeps the fix time, which can differ
        // from timeCreated.
        this.time = new Date(newLoc.getTime());
    }

    public LocationSignal() {

    }
    @Override
    public String toString() {
        return "("+lat+", "+lon+ " Speed:"+speed +" Time:" + time + " LocationManager:"+locManager+")";
    }


}
