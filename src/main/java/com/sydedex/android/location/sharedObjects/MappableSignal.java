/*
 * Base for signals that set createTimeInUtc from MUtils.dateShiftUtc when constructed.
 */
package com.sydedex.android.location.sharedObjects;

import com.sydedex.android.location.MUtils;

import java.util.Date;

public class MappableSignal {
    public Date createTimeInUtc;

    public MappableSignal() {
        this.createTimeInUtc = MUtils.dateShiftUtc();
    }
}
