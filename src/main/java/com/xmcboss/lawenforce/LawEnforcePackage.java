/*
 * Builds the list of native modules that React Native exposes to JS: CBSBaseModule,
 * AMapServerModule and MyPrinterModule, all sharing the given context.
 */
package com.xmcboss.lawenforce;

import com.brivono.AMapServerModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactPackage;
import com.renvivex.CBSBaseModule;
import com.zalsavik.MyPrinterModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the app's native modules with React Native.
 */
public class LawEnforcePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call returns new instances in a new list. ReactHost indexes them by getName and
        // JsHost.module by type.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new CBSBaseModule(reactContext));
        modules.add(new AMapServerModule(reactContext));
        modules.add(new MyPrinterModule(reactContext));
        return modules;
    }
}
