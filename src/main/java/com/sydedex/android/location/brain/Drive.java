/*
 * Accumulates one drive. It is created from a first fix and grows as route points are appended,
 * each adding its distance from the previous point. It is closed by taking the last known fix as
 * its end. The object is stored inside the Gson-serialized brain state between service runs.
 */
package com.sydedex.android.location.brain;

import com.sydedex.android.location.MUtils;
import com.sydedex.android.location.brain.signals.LocationSignal;

import java.util.ArrayList;
import java.util.Date;

public class Drive {
    
    public Date startDate;
    public Date endDate;
    public double distanceInMeters;
    public ArrayList<LocationSignal> routePoints = new ArrayList<LocationSignal>();
    public LocationSignal lastLocation;
    public LocationSignal startLocation;
    public LocationSignal endLocation;

    public Date lastUpdatedTime;

    /**
     * startDate comes from the fix's own time, while lastUpdatedTime uses the device clock.
     */
    public static Drive createDriveFrom(LocationSignal signal) {
        Drive trip = new Drive();
        trip.startDate = signal.time;
        trip.lastUpdatedTime = new Date();
        trip.startLocation = signal;
        trip.lastLocation = signal;
        return trip;
    }

    public void addRouteLocationPoint(LocationSignal signal) {
        addDistanceFromLocation(signal);
        routePoints.add(signal);
        lastUpdatedTime = new Date();
        lastLocation = signal;
    }

    /**
     * With no route points the end is the start fix; otherwise lastLocation, which
     * addRouteLocationPoint keeps at the newest point. endDate is taken from that fix's time.
     */
    public void closeTripFromLastLocation() {
        LocationSignal lastRoutePoint;
        if (routePoints.size() == 0) {
            lastRoutePoint = startLocation;
        } else
            lastRoutePoint = lastLocation;
        endLocation = lastRoutePoint;
        this.endDate = lastRoutePoint.time;

        lastUpdatedTime = new Date();
    }

    /**
     * Runs before lastLocation is overwritten, so the distance is measured from the previous
     * point; it falls back to startLocation when lastLocation is null.
     */
    private void addDistanceFromLocation(LocationSignal signal) {
        LocationSignal fromLocation = lastLocation == null ? startLocation : lastLocation;
        distanceInMeters += MUtils.distanceBetweenPoints(signal, fromLocation);
    }

    @Override
    public String toString() {
        return "( StartDate: " + startDate +
                ", startLocation" + startLocation.toString() +
                " EndDate:" + endDate +
                " EndLocation:" + endLocation +
                " distanceInMeters:" + distanceInMeters +
                " Route points count:" + routePoints.size() + ")";
    }
}
