package com.xmcboss.lawenforce;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test helper: the app's modules as its ReactPackage makes them, the events they send to JS and the board's stream. */
public class JsHost {
    public final List<String> eventNames = Collections.synchronizedList(new ArrayList<>());
    public final List<Object> eventData = Collections.synchronizedList(new ArrayList<>());
    public final List<NativeModule> modules;
    public final File board;

    public JsHost() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class, (name, data) -> {
            eventNames.add(name);
            eventData.add(data);
        });
        modules = new LawEnforcePackage().createNativeModules(context);
        board = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hitown.out");
        board.delete();
        System.setProperty("hitown.out", board.getPath());
    }

    @SuppressWarnings("unchecked")
    public <T> T module(Class<T> type) {
        for (NativeModule module : modules) {
            if (type.isInstance(module)) {
                return (T) module;
            }
        }
        throw new AssertionError("no module " + type);
    }

    /** Runs what is posted to the main looper, as the search answers are. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bytes that reached the board since the last call, which forgets them. */
    public byte[] written() throws IOException {
        byte[] bytes = board.exists() ? Files.readAllBytes(board.toPath()) : new byte[0];
        board.delete();
        return bytes;
    }
}
