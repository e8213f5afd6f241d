/*
 * Static helpers: the straight-line distance in meters between two signals, a Gson with a fixed
 * date pattern, a clock shifted by the local zone offset, and a meters-to-miles conversion.
 */
package com.sydedex.android.location;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sydedex.android.location.brain.signals.LocationSignal;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MUtils {
    public static double distanceBetweenPoints(LocationSignal locationSignalA, LocationSignal locationSignalB) {
        Location locationA = new Location("");
        locationA.setLatitude(locationSignalA.lat);
        locationA.setLongitude(locationSignalA.lon);

        Location locationB = new Location("");
        locationB.setLatitude(locationSignalB.lat);
        locationB.setLongitude(locationSignalB.lon);

        // distanceTo returns meters as a float.
        return locationA.distanceTo(locationB);
    }

    public static Gson getGson() {
        return new GsonBuilder().setDateFormat("MM/dd/yy H:mm:ss").create();
    }

    public static Date dateShiftUtc() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
        // Example: at UTC+2 the offset is 7,200,000 ms, so a local time of 14:00 becomes a Date
        // that prints as 12:00 locally.
        return new Date(new Date().getTime() - offsetInMillis);
    }

    public static double metersToMiles(double m) {
        // Example: 3,218 m / 1609 gives 2.0 miles.
        return m / 1609.0;
    }
}
