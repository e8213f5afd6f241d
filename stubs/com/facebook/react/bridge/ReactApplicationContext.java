// Stand-in for React Native's ReactApplicationContext: React Native is the host of TripManager, and
// its bridge loads native libraries that the JVM can't load. It wraps the application context.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
