// Stand-in for React Native's ReactActivity: React Native is the host of TripManager, and its
// bridge loads native libraries that the JVM can't load. On create it starts the application's
// React instance, as React Native's activity does before it renders getMainComponentName().
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
    protected String getMainComponentName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }
}
