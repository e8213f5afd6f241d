// Stand-in for React Native's Promise: the JS side's answer to a module call.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);
}
