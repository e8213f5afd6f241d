// Stand-in for React Native's ReactInstanceManager: React Native is the host of TripManager, and its
// bridge loads native libraries that the JVM can't load. It makes one ReactApplicationContext and
// registers in it the native modules of every package, which is what the host hands to JS.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext mReactContext;

    ReactInstanceManager(Context context, List<ReactPackage> packages) {
        mReactContext = new ReactApplicationContext(context);
        for (ReactPackage reactPackage : packages) {
            mReactContext.registerNativeModules(reactPackage.createNativeModules(mReactContext));
        }
    }

    public ReactContext getCurrentReactContext() {
        return mReactContext;
    }
}
