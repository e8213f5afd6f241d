// Stand-in for Play services location: the served client needs the device's Play services app.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
