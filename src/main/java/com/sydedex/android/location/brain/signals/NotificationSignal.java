/*
 * Wraps a text message in a timestamped signal; the two public constants are predefined message
 * strings.
 */
package com.sydedex.android.location.brain.signals;

public class NotificationSignal extends SignalBase {
    public static final String RESET_ACCURATE_TIMER = "RESET_ACCURATE";
    public static final String RESET_PASSIVE_TIMER = "RESET_PASSIVE_TIMER";


    public String message;
    public NotificationSignal(String message){
        this.message = message;
    }
    @Override
    public String toString() {
        return "( Message: "+ message +")";
    }
}
