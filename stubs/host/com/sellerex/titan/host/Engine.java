package com.sellerex.titan.host;

import android.app.Activity;
import app.support.bridge.LaunchActivityTask;
import app.support.bridge.PushSupportBridge;
import com.sellerex.titan.GameApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the game engine (the native library that is not part of this source): every call
 * that the Java side makes into it is printed and kept, and answered with a plain value. It installs
 * the support SDK at start with the running SupportBackend as its domain, and runs the support
 * bridge's tasks on the UI thread when the game asks for them (support TASK).
 */
public final class Engine {
    private static final List<String> received = new ArrayList<>();

    private Engine() {
    }

    /** Prints and keeps one call that the engine received. */
    public static synchronized void receive(String call) {
        received.add(call);
        System.out.println("engine <- " + call);
    }

    /** The calls received so far, oldest first; cleared by reset. */
    public static synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public static synchronized void reset() {
        received.clear();
    }

    /** Installs the support SDK as the game does at start (again: as after a restart of the game). */
    public static void installSupport() {
        PushSupportBridge.InstanceHolder.instance.e(RuntimeEnvironment.getApplication(), "titan",
                SupportBackend.current().domain(), "titan_android",
                new HashMap<>(Map.of("minimumMessageLength", 5)));
        com.helpshift.support.f_2.attachmentConfig.eventDispatcher.callback =
                (type, value) -> receive("support action " + type + " " + value);
    }

    /** Runs the support bridge's task for what the game asks: conversation. */
    public static void support(String task) {
        Activity game = GameApp.getInstance();
        Runnable bridgeTask;
        switch (task) {
            case "conversation":
                bridgeTask = new LaunchActivityTask(game, new HashMap<>());
                break;
            default:
                throw new IllegalArgumentException("no support task " + task);
        }
        game.runOnUiThread(bridgeTask);
    }
}
