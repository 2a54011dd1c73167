/*
 * Plays React Native's part for the app's modules, driven by a script of calls. run builds a
 * ReactApplicationContext whose event emitter prints each event, then indexes the
 * LawEnforcePackage modules by getName. Each script line is either a wait or a "Module.method
 * [JSON]" call. call finds the method by reflection and turns the JSON into Java arguments through
 * argument, map and array. After every line, report prints whatever became visible since the
 * previous line, using the toasts and notifications fields as its memory between calls.
 */
package com.xmcboss.lawenforce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The example host: plays React Native's part for the app's modules under Robolectric. It takes
 * the modules from the app's ReactPackage and runs the calls file named by -Dcalls, one call a
 * line as JS makes it: "Module.method [JSON arguments]" (a Callback parameter takes no argument
 * and gets one that prints what it receives), "wait MS" to let that time pass and run the main
 * looper, "#" for a comment. It prints every event sent to JS, callback, toast, started activity
 * and notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactHost {
    /**
     * The Robolectric application that the context wraps and that report inspects for started
     * activities and notifications.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by NativeModule.getName(). If two modules returned the same name, the later one would
     * replace the earlier.
     */
    private final Map<String, NativeModule> modules = new HashMap<>();
    /**
     * Ids that were active at the previous report. report replaces this set each time, so the
     * difference between two calls shows what was posted and what was cancelled.
     */
    private Set<Integer> notifications = new HashSet<>();
    /**
     * The number of toasts already printed. It is compared with ShadowToast.shownToastCount() so
     * that a toast is printed only once.
     */
    private int toasts = 0;

    @Test
    public void run() throws Exception {
        ReactApplicationContext context = new ReactApplicationContext(app);
        // The lambda serves as the emitter's emit(name, data). Every event a module sends to JS is
        // printed immediately, on whichever thread sent it.
        context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> System.out.println("  event " + name + " " + JSONObject.wrap(data)));
        for (NativeModule module : new LawEnforcePackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
        // The default path is resolved against the working directory. The whole file is read
        // before any call runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The check needs the trailing space. A bare "wait" goes to call, where the missing
            // dot makes substring throw.
            if (line.startsWith("wait ")) {
                long ms = Long.parseLong(line.substring(5).trim());
                // The real sleep gives other threads time to do their work. idleFor then advances
                // the main looper's clock by the same amount and runs what became due. For
                // example, "wait 300" runs main-looper tasks due within the next 300 ms.
                Thread.sleep(ms);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
            } else {
                call(line);
            }
            // Runs after waits too, so events, toasts or notifications produced by timers show up
            // under the wait that let them fire.
            report();
        }
    }

    /**
     * For "A.b [1, \"x\"]", the split gives "A.b" and "[1, \"x\"]": the module is "A", the method
     * is "b" and the JSON has two values. The module name ends at the first dot. An unknown module
     * makes modules.get return null and getClass throw.
     */
    private void call(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String moduleName = parts[0].substring(0, parts[0].indexOf('.'));
        String methodName = parts[0].substring(parts[0].indexOf('.') + 1);
        JSONArray json = new JSONArray(parts.length > 1 ? parts[1] : "[]");
        NativeModule module = modules.get(moduleName);
        // getMethods includes inherited public methods. The first one with the right name and
        // @ReactMethod is used, so overloads are not told apart.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                int next = 0;
                // Callback parameters take no JSON value. Every other parameter takes the next
                // value in order, and a missing value comes back from opt as null. A null for an
                // int or double parameter makes invoke throw IllegalArgumentException, which
                // propagates out of call.
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == Callback.class) {
                        // The callback may be called any number of times. Each call prints the
                        // method's full name and the values as a JSON array.
                        args[i] = (Callback) values -> System.out.println("  callback " + parts[0] + " " + new JSONArray(Arrays.asList(values)));
                    } else {
                        args[i] = argument(types[i], json.opt(next++));
                    }
                }
                // An exception thrown inside the module method is printed and the script goes on.
                // Reflection errors still propagate.
                try {
                    method.invoke(module, args);
                } catch (InvocationTargetException e) {
                    System.out.println("  error " + e.getCause());
                }
                return;
            }
        }
        // Reached only when no @ReactMethod has that name. The exception ends run.
        throw new IllegalArgumentException("no method " + line);
    }

    /**
     * JSON null and a missing value both give null. Numbers are truncated for int, so 2.9 becomes
     * 2. Strings and booleans pass through unchanged, and a value of the wrong JSON type for a map
     * or array parameter fails its cast.
     */
    private static Object argument(Class<?> type, Object value) throws Exception {
        if (value == null || value == JSONObject.NULL) {
            return null;
        } else if (type == int.class) {
            return ((Number) value).intValue();
        } else if (type == double.class) {
            return ((Number) value).doubleValue();
        } else if (type == ReadableMap.class) {
            return map((JSONObject) value);
        } else if (type == ReadableArray.class) {
            return array((JSONArray) value);
        }
        return value;
    }

    /**
     * Nested objects and arrays are converted recursively. Every number is stored as a double, and
     * JSON null becomes a null string. Any other value, such as a boolean, fails the String cast.
     */
    private static WritableNativeMap map(JSONObject json) throws Exception {
        WritableNativeMap map = new WritableNativeMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, map((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, array((JSONArray) value));
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else {
                map.putString(key, value == JSONObject.NULL ? null : (String) value);
            }
        }
        return map;
    }

    /**
     * Elements must be objects or strings. A number or JSON null fails the String cast.
     */
    private static WritableNativeArray array(JSONArray json) throws Exception {
        WritableNativeArray array = new WritableNativeArray();
        for (int i = 0; i < json.length(); i++) {
            Object value = json.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(map((JSONObject) value));
            } else {
                array.pushString((String) value);
            }
        }
        return array;
    }

    /**
     * Only the latest toast's text is printed. If the count goes from 1 to 3 between reports, one
     * line shows the third toast.
     */
    private void report() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast " + ShadowToast.getTextOfLatestToast());
        }
        // getNextStartedActivity removes each intent from Robolectric's queue, so every started
        // activity is printed once.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("  activity " + intent);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<Integer> now = new HashSet<>();
        // A new id is printed with its EXTRA_TITLE and EXTRA_TEXT extras. An id that is reposted
        // with new content between reports is not printed again.
        for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
            now.add(posted.getId());
            if (!notifications.contains(posted.getId())) {
                System.out.println("  notification " + posted.getId() + " "
                        + posted.getNotification().extras.get("android.title") + ": "
                        + posted.getNotification().extras.get("android.text"));
            }
        }
        // Ids present last time but no longer active are reported as cancelled before the set is
        // replaced.
        for (Integer id : notifications) {
            if (!now.contains(id)) {
                System.out.println("  notification " + id + " cancelled");
            }
        }
        notifications = now;
    }
}
