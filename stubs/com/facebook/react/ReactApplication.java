// Stand-in for React Native's ReactApplication: React Native is the host of TripManager, and its
// bridge loads native libraries that the JVM can't load.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
