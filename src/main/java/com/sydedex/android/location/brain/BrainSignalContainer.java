/*
 * Wraps a signal as its fully qualified class name plus its Gson JSON, so the receiver can compare
 * the name and parse data into that class.
 */
package com.sydedex.android.location.brain;

import com.sydedex.android.location.MUtils;
import com.sydedex.android.location.brain.signals.SignalBase;

public class BrainSignalContainer {
    public String signalType;
    public String data;

    public BrainSignalContainer(SignalBase signalBase) {
        signalType = signalBase.getClass().getName();
        data = MUtils.getGson().toJson(signalBase);
    }
}
