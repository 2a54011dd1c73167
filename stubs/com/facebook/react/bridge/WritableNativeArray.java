/*
 * Stand-in for React Native's bridge (react-android), which needs its Android native libraries
 * and a JS engine that do not run on this JVM. Only the members the app's modules, its package
 * and the example host call.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray extends ArrayList<Object> implements WritableArray {
    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) get(index);
    }

    @Override
    public void pushString(String value) {
        add(value);
    }

    @Override
    public void pushMap(ReadableMap value) {
        add(value);
    }
}
