// Stand-in for the PackageList that React Native's autolinking generates: this build links no
// JS packages with native code of their own, so the list starts empty; callers add to it.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
