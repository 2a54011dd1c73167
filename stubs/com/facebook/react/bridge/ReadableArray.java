/*
 * Stand-in for React Native's bridge (react-android), which needs its Android native libraries
 * and a JS engine that do not run on this JVM. Only the members the app's modules, its package
 * and the example host call.
 */
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    ReadableMap getMap(int index);
}
