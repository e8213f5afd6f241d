// Stand-in for React Native's NativeModule: React Native is the host of TripManager, and its bridge
// loads native libraries that the JVM can't load.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
