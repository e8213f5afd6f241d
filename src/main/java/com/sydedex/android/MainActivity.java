package com.sydedex.android;

import com.facebook.react.ReactActivity;

/**
 * The launcher activity. It hosts the JS app; LocationService's notification opens it.
 */
public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        // The name the JS side registers its root component under.
        return "Milo";
    }
}
