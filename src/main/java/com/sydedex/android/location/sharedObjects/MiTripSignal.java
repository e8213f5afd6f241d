/*
 * Describes a trip: origin, destination, route points, notes, start and end times, distance and
 * vehicle. It extends MappableSignal, so construction also records a creation time. The full
 * constructor derives the text ids, the epoch-second timestamps and the device's UTC offset from
 * its arguments. The no-argument constructor leaves all of these unset.
 */
package com.sydedex.android.location.sharedObjects;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MiTripSignal extends MappableSignal {
    public MiLocationSignal dest;
    public MiLocationSignal origin;
    public ArrayList<MiLocationSignal> routeLocations;
    public MiDriveNotesSignal driveNotes;
    public String driveId;
    public String drivePurposeId;
    public Date endTime;
    public Date startTime;
    public String createTimestamp;
    public String vehicleId;

    public double miles;
    public boolean isVisible = true;
    public boolean isDeleted = false;
    public boolean isClassified = false;
    public boolean isManual = false;
    public boolean didApplyDefaults = false;

    public long endTimeTimestampUtc;
    public long startTimeTimestampUtc;
    public String signalSource = "android";
    public int timestampOffsetInSeconds;

    public MiTripSignal(MiLocationSignal orig, MiLocationSignal dest,
                        ArrayList<MiLocationSignal> locations, MiDriveNotesSignal notes,
                        String driveId, int drivePurposeId, Date endTime, double miles,
                        Date startTime, String vehicleId) {
        this.origin = orig;
        this.dest = dest;
        this.routeLocations = locations;
        this.driveNotes = notes;
        this.driveId = driveId;
        // The purpose id is stored as text, so 3 becomes "3".
        this.drivePurposeId = Integer.toString(drivePurposeId);
        this.endTime = endTime;
        this.miles = miles;
        this.startTime = startTime;
        // setCreateTimestamp reads startTime, so it must run after startTime is assigned; a null
        // startTime throws here.
        setCreateTimestamp();
        this.vehicleId = vehicleId;

        // Offset of the device's default time zone from UTC, in seconds
        TimeZone tz = TimeZone.getDefault();
        // The offset is taken at the current instant, so it includes daylight saving; for example,
        // 3,600,000 ms becomes 3600.
        timestampOffsetInSeconds = tz.getOffset(GregorianCalendar.getInstance(tz).getTimeInMillis()) / 1000;
        // Integer division truncates to whole seconds; for example, 1,500 ms becomes 1.
        endTimeTimestampUtc = endTime.getTime() / 1000L;
        startTimeTimestampUtc = startTime.getTime() / 1000L;
    }

    public MiTripSignal() {

    }

    private void setCreateTimestamp() {
        this.createTimestamp = (startTime.getTime() / 1000L + "");
    }

    public void doBeforeUpload() {

    }

}
