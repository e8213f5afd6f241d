// Stand-in for CodePush: there is no update server here, so the bundle is always the one the app
// ships, React Native's default asset.
package com.microsoft.codepush.react;

public class CodePush {
    public static String getJSBundleFile() {
        return "assets://index.android.bundle";
    }
}
