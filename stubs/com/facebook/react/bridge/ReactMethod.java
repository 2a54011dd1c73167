/*
 * Stand-in for React Native's bridge (react-android), which needs its Android native libraries
 * and a JS engine that do not run on this JVM. Only the members the app's modules, its package
 * and the example host call.
 */
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a module method that JS may call. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
