/*
 * Stand-in for React Native's bridge (react-android), which needs its Android native libraries
 * and a JS engine that do not run on this JVM. Only the members the app's modules, its package
 * and the example host call.
 */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putString(String key, String value);

    void putInt(String key, int value);

    void putDouble(String key, double value);

    void putMap(String key, ReadableMap value);

    void putArray(String key, ReadableArray value);
}
