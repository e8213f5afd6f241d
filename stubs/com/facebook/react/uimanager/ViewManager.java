// Stand-in for React Native's ViewManager, named by ReactPackage's signature; this app has none.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
