/*
 * Persisted trip-detection state: the open drive, the passive and drive-end clocks, the
 * force-start flag and the start of the current stationary run.
 */
package com.sydedex.android.location.brain;

import com.sydedex.android.location.brain.signals.LocationSignal;

import java.util.ArrayList;
import java.util.Date;

public class BrainState {
    public Drive currTrip;
    public Date timeSinceStartedPassive;
    public Date timeSinceDriveEnded;
    public boolean forceStart;
    public Date lastStaticLocation;
    public ArrayList<LocationSignal> signalsHistory;
}
