// Stand-in for React Native's Arguments: its maps are native in React Native; here a plain map.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }
}
